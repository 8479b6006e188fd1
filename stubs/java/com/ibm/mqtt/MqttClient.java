// Stand-in for IBM WMQTT's MqttClient (com.ibm.mqtt is not served by any registry): the same calls, handed on to the Eclipse Paho MQTT client.
package com.ibm.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttClient implements IMqttClient {
	/** Paho's client, with its keep-alive ping (which Paho keeps internal) made callable. */
	private static class Paho extends org.eclipse.paho.client.mqttv3.MqttClient {
		Paho(String uri, String clientId) throws org.eclipse.paho.client.mqttv3.MqttException {
			super(uri, clientId, new MemoryPersistence());
		}

		void ping() throws org.eclipse.paho.client.mqttv3.MqttException {
			org.eclipse.paho.client.mqttv3.IMqttToken token = aClient.checkPing(null, null);
			if (token != null)
				token.waitForCompletion(10000);
		}
	}

	private final String serverUri;
	private MqttSimpleCallback handler;
	private Paho client;

	private MqttClient(String serverUri) {
		this.serverUri = serverUri;
	}

	/** spec is "tcp://host@port" (IBM's form); Paho takes "tcp://host:port". */
	public static IMqttClient createMqttClient(String spec, MqttPersistence persistence) throws MqttException {
		int at = spec.lastIndexOf('@');
		if (!spec.startsWith("tcp://") || at < 0)
			throw new MqttException("bad connection spec " + spec);
		return new MqttClient(spec.substring(0, at) + ":" + spec.substring(at + 1));
	}

	public void registerSimpleHandler(MqttSimpleCallback handler) {
		this.handler = handler;
	}

	public synchronized void connect(String clientId, boolean cleanStart, short keepAliveSeconds) throws MqttException {
		close();
		try {
			client = new Paho(serverUri, clientId);
			client.setCallback(new MqttCallback() {
				public void connectionLost(Throwable cause) {
					if (handler != null) {
						try {
							handler.connectionLost();
						} catch (Exception ignored) {
						}
					}
				}

				public void messageArrived(String topic, MqttMessage message) throws Exception {
					if (handler != null)
						handler.publishArrived(topic, message.getPayload(), message.getQos(), message.isRetained());
				}

				public void deliveryComplete(IMqttDeliveryToken token) {
				}
			});
			MqttConnectOptions options = new MqttConnectOptions();
			options.setCleanSession(cleanStart);
			options.setKeepAliveInterval(keepAliveSeconds);
			client.connect(options);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			close();
			throw new MqttException(e);
		}
	}

	public synchronized boolean isConnected() {
		return client != null && client.isConnected();
	}

	public synchronized int subscribe(String[] topics, int[] qos) throws MqttNotConnectedException, MqttException {
		if (!isConnected())
			throw new MqttNotConnectedException("not connected");
		try {
			return client.subscribeWithResponse(topics, qos).getMessageId();
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	public void ping() throws MqttException {
		Paho current;
		synchronized (this) {
			current = client;
		}
		if (current == null || !current.isConnected())
			throw new MqttNotConnectedException("not connected");
		try {
			current.ping();
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	public synchronized void disconnect() throws MqttPersistenceException {
		try {
			if (client != null && client.isConnected())
				client.disconnect();
		} catch (org.eclipse.paho.client.mqttv3.MqttPersistenceException e) {
			throw new MqttPersistenceException(e);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			// the link is gone already: nothing is left to send
		} finally {
			close();
		}
	}

	public synchronized void terminate() {
		close();
	}

	private void close() {
		if (client == null)
			return;
		try {
			if (client.isConnected())
				client.disconnectForcibly(0, 1000);
			client.close();
		} catch (org.eclipse.paho.client.mqttv3.MqttException ignored) {
		}
		client = null;
	}
}
