// Stand-in for IBM WMQTT's MqttException (com.ibm.mqtt is not served by any registry; the client hands on to Eclipse Paho).
package com.ibm.mqtt;

public class MqttException extends Exception {
	public MqttException(String message) {
		super(message);
	}

	public MqttException(Throwable cause) {
		super(cause);
	}
}
