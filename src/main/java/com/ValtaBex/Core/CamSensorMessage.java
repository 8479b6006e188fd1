/*
 * Holds one sensor reading and fills it from a raw byte buffer: Parse reads four 16-bit values in
 * order and returns 0, or -1 if reading fails.
 */
package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

//传感器消息
public class CamSensorMessage {
	
	public short Temperature;//摄氏度
	public short Temperature_;//华氏度
	public short Humidity;//湿度
	public short Humidity_;//露点
	
	 public CamSensorMessage()
	 {
		 Temperature = 0;
		 Temperature_ = 0;
		 Humidity = 0;
		 Humidity_ = 0;
	 }
	 
	 public int Parse( byte[ ] buffer)
	 {
	        int ret = 0;

	        ByteArrayInputStream input = new ByteArrayInputStream(buffer);
	        DataInputStream dis = new DataInputStream(input);
	        try
	        {
	        		// DataInputStream reads big-endian, so reverseBytes treats each value as
	        		// little-endian; the bytes 0x19 0x00 give 25. A buffer shorter than 8 bytes
	        		// throws EOFException and leaves the fields read before it set.
	        		Temperature =  Short.reverseBytes(dis.readShort());
	        		Temperature_ =  Short.reverseBytes(dis.readShort());
	        		Humidity = Short.reverseBytes(dis.readShort());
	        		Humidity_ = Short.reverseBytes(dis.readShort());
	        }
	        catch ( IOException e )
	        {
	               e.printStackTrace();
	               ret = -1;
	        }

	        return  ret;
	 }
}
