// Stand-in for IBM WMQTT's MqttNotConnectedException (com.ibm.mqtt is not served by any registry).
package com.ibm.mqtt;

public class MqttNotConnectedException extends MqttException {
	public MqttNotConnectedException(String message) {
		super(message);
	}
}
