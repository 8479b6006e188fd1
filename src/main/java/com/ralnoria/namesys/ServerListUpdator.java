/*
 * Fetches, caches and serves an app-wide table of service addresses: NVS addresses chosen by
 * camera ID range, alarm register and push servers, data transaction servers and soft-update
 * servers. UpdateServiceConfigure posts a signed request (vendor name, timestamp in seconds,
 * HMAC-SHA1 of both) to a name server and parses the XML reply into a scratch ServerConfigure. It
 * then swaps a freshly filled configuration into the shared field under the mutex and saves the
 * raw reply to a file on the SD card. GetServerList reads that shared configuration under the same
 * mutex and appends the entries for one camera ID to the caller's lists. statusUpdateServerList
 * tracks refresh progress and also stops InitServerList and UpdateServiceConfigure from running at
 * the same time.
 */
package com.ralnoria.namesys;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import my.fun.cam.thinkure.SystemParameterUtil;
import my.fun.cam.thinkure.ValtaBexApplication;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ServerListUpdator {
	/**
	 * Refresh state returned by GetStatusUpdateServerList: -1 until a refresh first starts, 1
	 * while one runs, 0 once the last one has ended, whether it succeeded or not.
	 */
	private static int statusUpdateServerList = -1;
	/**
	 * Guards statusUpdateServerList and serverConfigure; every read and every replacement of
	 * either happens inside synchronized(mutex).
	 */
	private static Object mutex = new Object();
	/**
	 * Live table read by GetServerList; refreshes build a new instance and fill it while holding
	 * the mutex, so a reader under the mutex never sees a half-filled table.
	 */
	private static ServerConfigure serverConfigure = new ServerConfigure();

	/**
	 * Lets a caller poll for the end of a refresh running on another thread, for example waiting
	 * for 0 before calling GetServerList.
	 */
	public static int GetStatusUpdateServerList() {
		synchronized (mutex) {

			int retValue = statusUpdateServerList;

			return retValue;
		}
	}

	/**
	 * Appends and never clears, so anything already in the caller's lists stays and a second call
	 * adds duplicates. NVS addresses come from the first cluster, in list order, that has a slice
	 * containing camID with both ends inclusive: with slices 100-199 in cluster 1 and 200-299 in
	 * cluster 2, camID 200 gets cluster 2's addresses and camID 300 gets none. Alarm, transaction
	 * and update lists are added whatever the camID. Returns 0 on every path.
	 */
	public static int GetServerList(	long camID, 
														List<String> listSoftUpdateServer,
														List<String> listNVS,
														List<String> listAlarmRegisterServer,
														List<String> listAlarmPushServer,
														List<String> listTransactionServer)
	{
		ValtaBexApplication.MyLog("mlog", "myu", "GetServerList: " + camID);
		
		synchronized (mutex) {
			
			// Only a null table is skipped; an empty one passes through and simply adds nothing.
			if (serverConfigure == null){
				
				return 0;
				
			}
			
			if (serverConfigure.mSoftUpdateServerList != null) {
				
				listSoftUpdateServer.addAll(serverConfigure.mSoftUpdateServerList);
				
			}
			
			if (serverConfigure.mClusterList != null  &&  serverConfigure.mClusterList.size() > 0) {

				// isMatch carries the inner break out to the outer loop, so the search stops at
				// the first matching cluster instead of also adding NVS addresses from later
				// clusters that cover the same camID.
				boolean isMatch = false;
				for (int i = 0; i < serverConfigure.mClusterList.size(); i++) {
					
					// A cluster with no slices can never match and is passed over.
					if (serverConfigure.mClusterList.get(i).mCamIDSliceList.size() > 0) {

						for (int j = 0; j < serverConfigure.mClusterList.get(i).mCamIDSliceList.size(); j++) {
							
							if (    camID >= serverConfigure.mClusterList.get(i).mCamIDSliceList.get(j).nFrom
									&&  camID <= serverConfigure.mClusterList.get(i).mCamIDSliceList.get(j).nTo) {
								
								// NVS
								listNVS.addAll(serverConfigure.mClusterList.get(i).mNvsAddressList);

								isMatch = true;
								break;
								
							}
							
						}
						
						if (isMatch) {
							
							break;
							
						}
						
					}
					
				}
				
			}

			// Data service server
			if (   serverConfigure.getmDataServiceConfig() != null
					&& serverConfigure.getmDataServiceConfig().mDataTransServerList != null) {
				
				listTransactionServer.addAll(serverConfigure.getmDataServiceConfig().mDataTransServerList);
				
			}

			// Alarm server
			if (serverConfigure.getmAlarmServiceConfigure() != null) {
				
				if (serverConfigure.getmAlarmServiceConfigure().mAlarmRegisterServerList != null) {
					
					listAlarmRegisterServer.addAll(serverConfigure.getmAlarmServiceConfigure().mAlarmRegisterServerList);
					
				}
				
				if (serverConfigure.getmAlarmServiceConfigure().mPushAccessServerList != null) {
					
					listAlarmPushServer.addAll(serverConfigure.getmAlarmServiceConfigure().mPushAccessServerList);
					
				}

			}
			
		}

		return 0;
	}

	/**
	 * Deletes any existing file and recreates it, so the file holds only this reply instead of
	 * growing with each refresh. IOExceptions, such as a missing thinkure_ directory under the SD
	 * card path, are printed and swallowed, so the calling refresh still finishes.
	 */
	private static void WriteServerList(String xmlResult) {
		String sdPath = ValtaBexApplication.getSDcardPath();
		String autoPath = sdPath + "/thinkure_/LastServerList.txt";
		
		try// 捕获文件异常 
		{ 
			File file=new File(autoPath);
	        if(!file.exists()){
	        	file.createNewFile(); 
	        }else{
	        	file.delete();
	        	file.createNewFile();
	        }
	        RandomAccessFile randFile = new RandomAccessFile(file,"rw"); 
		     
	        // The file was just created empty, so its length is 0 and writing starts at the
	        // beginning.
	        randFile.seek(randFile.length());
			
			// writeBytes keeps only the low eight bits of each char.
			randFile.writeBytes(xmlResult);
			
			if (randFile != null)
			{
				randFile.close();
			}
		} 
		
		catch (IOException e) 
		{ 
			e.printStackTrace(); 
		} 
	}

	// Resets the shared server list; the cached list file is only probed, not read
	public static void InitServerList()
	{
		// isSkip is decided under the mutex but acted on outside it, so the lock is not held
		// during the file work; a concurrent caller that sees status 1 returns at once without
		// waiting.
		boolean isSkip = false;
		
		synchronized (mutex) {

			if (statusUpdateServerList == 1) {

				isSkip = true;

			} else {

				statusUpdateServerList = 1;

			}

		}

		if (!isSkip	) {
			
			ServerConfigure tmpServerConfigure = null;

			String xmlResult = null;
			int nFirstReadServerList = 0;
			
			try {

				// 取得SD卡路径，获取在SD卡中建立的目录路径地址
				String sdPath = ValtaBexApplication.getSDcardPath();
				String autoPath = sdPath + "/" + "thinkure_" + "/LastServerList.txt";

				File cacheFile = new File(autoPath);
				cacheFile.exists();

				ValtaBexApplication.MyLog("mlog", "myu", "init xmlResult: "+xmlResult);

				// the cached list is never loaded, so there is nothing to parse
				if (nFirstReadServerList == 0) {

					// Returning here still runs the finally block. Because tmpServerConfigure is
					// still null there, that block sets the status to 0 and installs an empty
					// ServerConfigure, so each call that is not skipped leaves GetServerList
					// returning nothing until UpdateServiceConfigure succeeds.
					return;

				}

				tmpServerConfigure = new ServerConfigure();

				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();

				DocumentBuilder db = factory.newDocumentBuilder();

				InputSource inputSource = new InputSource();

				inputSource.setCharacterStream(new StringReader(xmlResult));

				Document xmlDocument = db.parse(inputSource);

				Element tmpElement;

				// ClusterNum
				tmpElement = (Element) xmlDocument.getElementsByTagName("ClusterNum").item(0);

				if (tmpElement == null) {

					throw new MessageException("no ClusterNum");

				}

				int nClusterCount = Integer.parseInt(tmpElement.getFirstChild().getNodeValue());

				for (int i = 0; i < nClusterCount; i++) {

					ServerConfigure.ClusterConfig tmpClusterConfig;

					tmpClusterConfig = new ServerConfigure.ClusterConfig();

					// Cluster
					tmpElement = (Element) xmlDocument
							.getElementsByTagName("Cluster_" + (i + 1)).item(0);

					// ClusterID
					tmpElement = (Element) tmpElement.getElementsByTagName("ID").item(0);
					tmpClusterConfig.setmClusterID(Long.parseLong(tmpElement.getFirstChild().getNodeValue()));
					// CamIDSlice
					tmpElement = (Element) tmpElement.getNextSibling();

					while (    tmpElement != null
							&& tmpElement.getTagName().contains("CAM_ID_SLICE_")) {

						ServerConfigure.CamIDSlice tmpCamIDSlice = new ServerConfigure.CamIDSlice();

						String[] splitString = tmpElement.getFirstChild().getNodeValue().split("-");

						tmpCamIDSlice.nFrom = Long.parseLong(splitString[0]);
						tmpCamIDSlice.nTo = Long.parseLong(splitString[1]);

						tmpClusterConfig.AddCamIDSlice(tmpCamIDSlice);

						tmpElement = (Element) tmpElement.getNextSibling();

					}

					if (tmpElement == null) {

						throw new MessageException("xml result error.");

					}

					// NVS1
					tmpElement = (Element) ((Element) xmlDocument.getElementsByTagName("Cluster_" + (i + 1)).item(0)).getElementsByTagName("NVS1").item(0);

					if (tmpElement == null) {

						throw new MessageException("no nvs1.");

					}

					tmpClusterConfig.AddServerAddress(tmpElement
							.getFirstChild().getNodeValue());

					// NVS2
					tmpElement = (Element) ((Element) xmlDocument.getElementsByTagName("Cluster_" + (i + 1)).item(0)).getElementsByTagName("NVS2").item(0);

					if (tmpElement == null) {

						throw new MessageException("no nvs2.");

					}

					tmpClusterConfig.AddServerAddress(tmpElement
							.getFirstChild().getNodeValue());

					// Add TO Server Config
					tmpServerConfigure.AddCluster(tmpClusterConfig);

				}

				// Alarm Service Configure
				ServerConfigure.AlarmServiceConfig tmpAlarmServiceConfig;

				tmpAlarmServiceConfig = new ServerConfigure.AlarmServiceConfig();

				// Register Server
				tmpElement = (Element) xmlDocument.getElementsByTagName("RegisterServer").item(0);

				if (tmpElement == null) {

					throw new MessageException("no Register Server");

				}

				tmpAlarmServiceConfig.AddRegisterServer(tmpElement.getFirstChild().getNodeValue());

				// Push Server
				tmpElement = (Element) xmlDocument.getElementsByTagName("PushServer").item(0);

				if (tmpElement == null) {

					throw new MessageException("no PushServer");

				}

				tmpAlarmServiceConfig.AddPushServer(tmpElement.getFirstChild().getNodeValue());

				// set to server config
				tmpServerConfigure.setmAlarmServiceConfigure(tmpAlarmServiceConfig);

				/* Data Transaction Service */
				ServerConfigure.DataServiceConfig tmpDataServiceConfig;

				tmpDataServiceConfig = new ServerConfigure.DataServiceConfig();

				// TransactionServer
				tmpElement = (Element) xmlDocument.getElementsByTagName("TransactionServer").item(0);

				if (tmpElement == null) {

					throw new MessageException("no TransactionServer");

				}

				tmpDataServiceConfig.AddPushServer(tmpElement.getFirstChild().getNodeValue());

				// set to server config
				tmpServerConfigure.setmDataServiceConfig(tmpDataServiceConfig);

				/* Update Service List */
				tmpElement = (Element) xmlDocument.getElementsByTagName("soft-update-server").item(0);

				if (tmpElement == null) {

					throw new MessageException("no update server.");

				}

				tmpServerConfigure.AddUpdateServiceList(tmpElement.getFirstChild().getNodeValue());

			} catch (ClientProtocolException e) {

				e.printStackTrace();

			} catch (IOException e) {

				e.printStackTrace();

			} catch (ParserConfigurationException e) {

				e.printStackTrace();

			} catch (SAXException e) {

				e.printStackTrace();

			} catch (MessageException e) {

				e.printStackTrace();

			} finally {

				synchronized (mutex) {

					statusUpdateServerList = 0;

					serverConfigure = new ServerConfigure();

					if (tmpServerConfigure != null) {

						if (tmpServerConfigure.mClusterList != null && tmpServerConfigure.mClusterList.size() > 0) {

							for (int jj = 0; jj < tmpServerConfigure.mClusterList.size(); jj++) {

								ServerConfigure.ClusterConfig newClusterConfig = new ServerConfigure.ClusterConfig();

								newClusterConfig.mClusterID = tmpServerConfigure.mClusterList.get(jj).mClusterID;
								newClusterConfig.mCamIDSliceList.addAll(tmpServerConfigure.mClusterList.get(jj).mCamIDSliceList);
								newClusterConfig.mNvsAddressList.addAll(tmpServerConfigure.mClusterList.get(jj).mNvsAddressList);
								serverConfigure.mClusterList.add(newClusterConfig);

							}

						}

						if (tmpServerConfigure.mSoftUpdateServerList != null) {

							serverConfigure.mSoftUpdateServerList.addAll(tmpServerConfigure.mSoftUpdateServerList);

						}

						if (   tmpServerConfigure.getmDataServiceConfig() != null
								&& tmpServerConfigure.getmDataServiceConfig().mDataTransServerList != null) {

							serverConfigure.getmDataServiceConfig().mDataTransServerList
							.addAll(tmpServerConfigure.getmDataServiceConfig().mDataTransServerList);

						}

						if (tmpServerConfigure.getmAlarmServiceConfigure() != null ) {

							if (tmpServerConfigure.getmAlarmServiceConfigure().mAlarmRegisterServerList != null) {

								serverConfigure.getmAlarmServiceConfigure().mAlarmRegisterServerList
								.addAll(tmpServerConfigure.getmAlarmServiceConfigure().mAlarmRegisterServerList);

							}

							if (tmpServerConfigure.getmAlarmServiceConfigure().mPushAccessServerList != null) {

								serverConfigure.getmAlarmServiceConfigure().mPushAccessServerList
								.addAll(tmpServerConfigure.getmAlarmServiceConfigure().mPushAccessServerList);

							}

						}

					}

				}

			}

		}

	}

	/**
	 * Performs blocking network I/O, including a possible retry, which Android rejects on the main
	 * thread, so callers run it on a worker thread. The request goes to nameServer on port 8080,
	 * and the vendor name sent is derived from the configured name-server address.
	 */
	public static void UpdateServiceConfigure(String nameServer, String vendor)
	{
		
		String vendorName = "AlarmSecur";
		String nsAddress = SystemParameterUtil.getNameServerAddress(ValtaBexApplication.mContext);
		
		// Checks run in this order and the first substring that matches wins; an address
		// containing none of them keeps the default "AlarmSecur". For example, an address
		// containing "ralnoria" but not "myfuncam" sends "RALNORIA". A null address throws here,
		// before the status flag is touched.
		if(nsAddress.contains("myfuncam"))
		{
			vendorName = "MLT";
		}
		else if(nsAddress.contains("ralnoria"))
		{
			vendorName = "RALNORIA";
		}
		else if(nsAddress.contains("alarmsecur"))
		{
			vendorName = "ALARM-SECUR";
		}

		boolean isSkip = false;

		// Same guard as InitServerList, so only one of the two refreshes runs at a time, and a
		// call made during either one returns without refreshing.
		synchronized (mutex) {
			
			if (statusUpdateServerList == 1) {

				isSkip = true;

			} else {

				statusUpdateServerList = 1;

			}
			
		}

		if (!isSkip) {

			ServerConfigure tmpServerConfigure = null;

			String xmlResult = null;

			DefaultHttpClient httpClient = null;
			
			try {

				// Created before any network call, so if a later step throws, the finally block
				// still publishes whatever was added so far. A failed request therefore leaves an
				// empty table, not the previous one.
				tmpServerConfigure = new ServerConfigure();

				HttpParams httpParams = new BasicHttpParams();
				HttpProtocolParams.setVersion(httpParams,HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(httpParams,"ISO-8859-1");
				HttpProtocolParams.setUseExpectContinue(httpParams,true);
				// Ten seconds to obtain a connection from the manager, and fifteen seconds for
				// connect and socket reads by default for this client.
				ConnManagerParams.setTimeout(httpParams,10000);
				HttpConnectionParams.setConnectionTimeout(httpParams,15000);
				HttpConnectionParams.setSoTimeout(httpParams,15000);

				SchemeRegistry schReg = new SchemeRegistry();
				// Only plain http is registered, with 8080 as its default port; the URL also names
				// 8080 explicitly.
				schReg.register(new Scheme("http",PlainSocketFactory.getSocketFactory(), 8080));

				ClientConnectionManager conManager = new ThreadSafeClientConnManager(httpParams,schReg);

				httpClient = new DefaultHttpClient(conManager, httpParams);

				String urlstring = "http://" + nameServer	+ ":8080/Name-Sys/client_server_list.action";

				ValtaBexApplication.MyLog("mlog", "myu", "urlstring: "+urlstring);

				HttpPost request = new HttpPost(urlstring);
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

				long d = new java.util.Date().getTime();

				// Epoch milliseconds divided by 1000 drop the fraction, so 12345678 ms becomes
				// 12345 s.
				d = d / 1000;

				params.add(new BasicNameValuePair("nvtvendor", vendorName));

				params.add(new BasicNameValuePair("rtimestamp", Long.toString(d)));

				// The signature covers vendorName immediately followed by the seconds string, so
				// "RALNORIA" and "12345" are signed as "RALNORIA12345"; the server must rebuild
				// the same concatenation.
				String hmac = ComputeHMAC(vendorName,Long.toString(d));
				
				params.add(new BasicNameValuePair("rhmac", hmac));

				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");

				request.setEntity(entity);

				HttpParams requestParams = new BasicHttpParams();
				// These five-second limits take precedence over the client's fifteen seconds for
				// this POST, because HttpClient lets request parameters override client
				// parameters.
				HttpConnectionParams.setConnectionTimeout(requestParams,5000);
				HttpConnectionParams.setSoTimeout(requestParams, 5000);

				request.setParams(requestParams);

				HttpResponse response;

				try {

					// Retries once on IOException; a second failure escapes to the outer catch,
					// and the same request entity is sent again.
					response = httpClient.execute(request);

				} catch (IOException e) {

					ValtaBexApplication.MyLog("mlog", "myu", "retry Request");

					response = httpClient.execute(request);
					
				}

				// The body is decoded with the charset the entity declares, falling back to
				// ISO-8859-1.
				xmlResult = EntityUtils.toString(response.getEntity());

				ValtaBexApplication.MyLog("mlog", "myu", "xmlResult: "+xmlResult);

				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();

				DocumentBuilder db = factory.newDocumentBuilder();

				// never resolve external entities from the server response
				db.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

				InputSource inputSource = new InputSource();

				inputSource.setCharacterStream(new StringReader(xmlResult));

				Document xmlDocument = db.parse(inputSource);

				// The reply must contain ClusterNum and elements Cluster_1 to Cluster_N. Each
				// cluster holds an ID element directly followed by sibling CAM_ID_SLICE_ elements
				// and at least one further element, plus NVS1 and NVS2 descendants.
				// RegisterServer, PushServer, TransactionServer and soft-update-server are taken
				// from their first occurrence anywhere in the document.
				Element tmpElement;

				//取得集群个数
				tmpElement = (Element) xmlDocument.getElementsByTagName("ClusterNum")
						.item(0);

				if (tmpElement == null) {

					//没有找到集群节点
					throw new MessageException("no ClusterNum");

				}

				//集群个数
				int nClusterCount = Integer.parseInt(tmpElement.getFirstChild().getNodeValue());

				//取得各个集群的信息
				for (int i = 0; i < nClusterCount; i++) {

					// A cluster reaches tmpServerConfigure only after its ID, slices and both NVS
					// addresses have parsed, so a cluster that fails midway is never published.
					ServerConfigure.ClusterConfig tmpClusterConfig;

					tmpClusterConfig = new ServerConfigure.ClusterConfig();

					//链接集群	<Cluster_ i+1>
					tmpElement = (Element) xmlDocument.getElementsByTagName("Cluster_" + (i+1)).item(0);

					//取得ClusterID
					tmpElement = (Element) tmpElement.getElementsByTagName("ID").item(0);
					// Non-numeric ID or count text throws NumberFormatException, which none of the
					// catches handle; the finally block still runs and the exception reaches the
					// caller.
					tmpClusterConfig.setmClusterID(Long.parseLong(tmpElement.getFirstChild().getNodeValue()));
					//moves to CamIDSlice
	                tmpElement = (Element) tmpElement.getNextSibling();

	                //取得CamID列表
	                while (    tmpElement != null
	                		&& tmpElement.getTagName().contains("CAM_ID_SLICE_")) {
	                	
	                    ServerConfigure.CamIDSlice tmpCamIDSlice = new ServerConfigure.CamIDSlice();

	                    // Slice text has the form from-to, so "100-199" gives nFrom 100 and nTo
	                    // 199; text without a dash leaves one part, and reading splitString[1]
	                    // throws.
	                    String[] splitString = tmpElement.getFirstChild().getNodeValue().split("-");

	                    tmpCamIDSlice.nFrom = Long.parseLong(splitString[0]);
	                    tmpCamIDSlice.nTo =  Long.parseLong(splitString[1]);

	                    //增加CamID
	                    tmpClusterConfig.AddCamIDSlice(tmpCamIDSlice);

	                    //next
	                    tmpElement = (Element) tmpElement.getNextSibling();

	                }
	                
	                // The loop ends either at a sibling whose tag lacks CAM_ID_SLICE_ or when
	                // siblings run out. Running out is treated as malformed, so another element
	                // must follow the last slice.
	                if (tmpElement == null) {
	                	
	                    throw new MessageException("xml result error.");
	                    
	                }

	                // NVS1
	                tmpElement = (Element) ((Element) xmlDocument
	                                .getElementsByTagName("Cluster_" + (i + 1)).item(0)).getElementsByTagName("NVS1").item(0);

	                // NVS1 and NVS2 are both required and added in that order, so each cluster
	                // lists NVS1 first, and GetServerList passes them to callers in that order.
	                if (tmpElement == null) {
	                	
	                    throw new MessageException("no nvs1.");
	                    
	                }

	                //取得NVS地址
	                tmpClusterConfig.AddServerAddress(tmpElement.getFirstChild().getNodeValue());

	                // NVS2
	                tmpElement = (Element) ((Element) xmlDocument
	                                .getElementsByTagName("Cluster_" + (i + 1)).item(0)).getElementsByTagName("NVS2").item(0);

	                if (tmpElement == null) {
	                	
	                    throw new MessageException("no nvs2.");
	                    
	                }

	                //取得NVS地址
	                tmpClusterConfig.AddServerAddress(tmpElement.getFirstChild().getNodeValue());

	                //增加集群到服务器
	                tmpServerConfigure.AddCluster(tmpClusterConfig);

				}

                // Alarm Service Configure
                ServerConfigure.AlarmServiceConfig tmpAlarmServiceConfig;

                // The alarm configuration is attached only after both RegisterServer and
                // PushServer are found, so a reply missing either publishes no alarm servers.
                tmpAlarmServiceConfig = new ServerConfigure.AlarmServiceConfig();

                // Register Server
                tmpElement = (Element) xmlDocument
                                .getElementsByTagName("RegisterServer").item(0);

                if (tmpElement == null) {
                	
                    throw new MessageException("no Register Server");
                    
                }

                tmpAlarmServiceConfig.AddRegisterServer(tmpElement
                                .getFirstChild().getNodeValue());

                // Push Server
                tmpElement = (Element) xmlDocument
                                .getElementsByTagName("PushServer").item(0);

                if (tmpElement == null) {
                	
                    throw new MessageException("no PushServer");
                    
                }

                tmpAlarmServiceConfig.AddPushServer(tmpElement.getFirstChild()
                                .getNodeValue());

                //set to server config
                tmpServerConfigure.setmAlarmServiceConfigure(tmpAlarmServiceConfig);

                /* Data Transaction Service */
                ServerConfigure.DataServiceConfig tmpDataServiceConfig;

                tmpDataServiceConfig = new ServerConfigure.DataServiceConfig();

                // TransactionServer
                tmpElement = (Element) xmlDocument
                                .getElementsByTagName("TransactionServer").item(0);

                if (tmpElement == null) {
                	
                    throw new MessageException("no TransactionServer");
                    
                }

                tmpDataServiceConfig.AddPushServer(tmpElement.getFirstChild()
                                .getNodeValue());

                //set to server config
                tmpServerConfigure.setmDataServiceConfig(tmpDataServiceConfig);

                /* Update Service List */
                tmpElement = (Element) xmlDocument
                                .getElementsByTagName("soft-update-server").item(0);

                // soft-update-server is the last required element; getting past this check means
                // the whole reply parsed.
                if (tmpElement == null) {
                	
                    throw new MessageException("no update server.");
                    
                }

                tmpServerConfigure.AddUpdateServiceList(tmpElement.getFirstChild()
                                .getNodeValue());

			} catch (InvalidKeyException e) {

				// Each checked failure is printed and swallowed; a caller can tell success from
				// failure only by what GetServerList returns afterwards.
				e.printStackTrace();

			} catch (ClientProtocolException e) {

				e.printStackTrace();

			} catch (NoSuchAlgorithmException e) {

				e.printStackTrace();

			} catch (IOException e) {

				e.printStackTrace();

			} catch (ParserConfigurationException e) {

				e.printStackTrace();

			} catch (SAXException e) {

				e.printStackTrace();

			} catch (MessageException e) {

				e.printStackTrace();

			} finally {

				synchronized (mutex) {

					statusUpdateServerList = 0;

					serverConfigure = null;

					serverConfigure = new ServerConfigure();

					if (tmpServerConfigure != null) {

						// The reply is cached whenever a body was read, even if parsing failed
						// later, because xmlResult is set before the parse begins.
						if (xmlResult != null) {
							
							WriteServerList(xmlResult);
							
						}

						if (   tmpServerConfigure.mClusterList != null 
								&& tmpServerConfigure.mClusterList.size() > 0) {

							// Each cluster is copied into a new ClusterConfig, so the published
							// table shares no cluster objects with tmpServerConfigure; the slice
							// objects and address strings inside are shared references.
							for (int jj = 0; jj < tmpServerConfigure.mClusterList.size(); jj++) {

								ServerConfigure.ClusterConfig newClusterConfig = new ServerConfigure.ClusterConfig();

								newClusterConfig.mClusterID = tmpServerConfigure.mClusterList.get(jj).mClusterID;
								newClusterConfig.mCamIDSliceList.addAll(tmpServerConfigure.mClusterList.get(jj).mCamIDSliceList);
								newClusterConfig.mNvsAddressList.addAll(tmpServerConfigure.mClusterList.get(jj).mNvsAddressList);
								serverConfigure.mClusterList.add(newClusterConfig);

							}

						}

						if (tmpServerConfigure.mSoftUpdateServerList != null) {

							serverConfigure.mSoftUpdateServerList.addAll(tmpServerConfigure.mSoftUpdateServerList);

						}

						if (   tmpServerConfigure.getmDataServiceConfig() != null
								&& tmpServerConfigure.getmDataServiceConfig().mDataTransServerList != null) {

							serverConfigure.getmDataServiceConfig().mDataTransServerList.addAll(tmpServerConfigure.getmDataServiceConfig().mDataTransServerList);

						}

						if (   tmpServerConfigure.getmAlarmServiceConfigure() != null) {

							if (tmpServerConfigure.getmAlarmServiceConfigure().mAlarmRegisterServerList != null) {

								serverConfigure.getmAlarmServiceConfigure().mAlarmRegisterServerList
								.addAll(tmpServerConfigure.getmAlarmServiceConfigure().mAlarmRegisterServerList);

							}

							if (tmpServerConfigure.getmAlarmServiceConfigure().mPushAccessServerList != null) {

								serverConfigure.getmAlarmServiceConfigure().mPushAccessServerList
								.addAll(tmpServerConfigure.getmAlarmServiceConfigure().mPushAccessServerList);

							}

						}

					}

					// Shutting down the connection manager closes its pooled connections; doing it
					// in finally covers every path, including runtime exceptions thrown during
					// parsing.
					if (httpClient != null) {

						if (    httpClient.getConnectionManager() != null) {
							
							httpClient.getConnectionManager().shutdown();
							
						}
						
					}

				}

			}

		}

	}

	
	private static String ComputeHMAC(String vendor,String timestamp) throws InvalidKeyException, NoSuchAlgorithmException
	{
		String key = "YOUR_HMAC_KEY";

		String strHash = null;

		// Vendor and timestamp are joined with no separator before signing.
		String value = vendor+timestamp;

		byte[] ret = hash_hmac("HmacSHA1", value, key);
		// The 20-byte HMAC-SHA1 digest encodes to 28 Base64 characters; DEFAULT adds a newline,
		// giving 29, and the next line trims back to 28.
		strHash = Base64.encodeToString(ret, Base64.DEFAULT);
		// drop the trailing line break added by Base64.DEFAULT
		strHash = strHash.substring(0, strHash.length() - 1);

		return strHash;
	}


	/**
	 * Computes the raw HMAC digest of value using the given algorithm and key.
	 *
	 * @param name HMAC algorithm name
	 * @param value data to sign
	 * @param key secret key
	 * @return the digest bytes
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 */
	private static byte[] hash_hmac(String name, String value, String key)
			throws NoSuchAlgorithmException, InvalidKeyException
	{
		// A new Mac is made on each call, so concurrent callers share no MAC state; an unknown
		// algorithm name throws NoSuchAlgorithmException here.
		Mac mac = Mac.getInstance(name);

		// getBytes without a charset uses the platform default, which is UTF-8 on Android, so the
		// server must encode key and value the same way to reproduce the digest.
		SecretKeySpec secret = new SecretKeySpec(key.getBytes(), name);

		mac.init(secret);

		byte[] digest = mac.doFinal(value.getBytes());

		return digest;

	}

}
