// Stand-in for IBM WMQTT's IMqttClient (com.ibm.mqtt is not served by any registry).
package com.ibm.mqtt;

public interface IMqttClient {
	void registerSimpleHandler(MqttSimpleCallback handler);

	void connect(String clientId, boolean cleanStart, short keepAliveSeconds) throws MqttException;

	boolean isConnected();

	/** Returns the SUBSCRIBE message's id. */
	int subscribe(String[] topics, int[] qos) throws MqttNotConnectedException, MqttException;

	void ping() throws MqttException;

	void disconnect() throws MqttPersistenceException;

	void terminate();
}
