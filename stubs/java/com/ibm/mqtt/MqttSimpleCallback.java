// Stand-in for IBM WMQTT's MqttSimpleCallback (com.ibm.mqtt is not served by any registry).
package com.ibm.mqtt;

public interface MqttSimpleCallback {
	void connectionLost() throws Exception;

	void publishArrived(String topic, byte[] payload, int qos, boolean retained) throws Exception;
}
