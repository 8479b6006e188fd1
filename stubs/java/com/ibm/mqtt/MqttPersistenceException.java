// Stand-in for IBM WMQTT's MqttPersistenceException (com.ibm.mqtt is not served by any registry).
package com.ibm.mqtt;

public class MqttPersistenceException extends MqttException {
	public MqttPersistenceException(Throwable cause) {
		super(cause);
	}
}
