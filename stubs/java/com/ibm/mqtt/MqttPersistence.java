// Stand-in for IBM WMQTT's MqttPersistence (com.ibm.mqtt is not served by any registry): the app passes none, so messages in flight are kept in memory.
package com.ibm.mqtt;

public interface MqttPersistence {
}
