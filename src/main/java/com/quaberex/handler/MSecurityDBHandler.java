/*
 * Validates and decodes encrypted device messages using device, token, checksum and message-hash
 * tables. extractMessage reads the key index from the raw packet and looks up the device row. It
 * then picks a decryption key and fills a new session object with the key, the stored request id,
 * the device-found flag and any error. isValidRequest reads those session values and checks the
 * user token, replay (by increasing request id or by a stored message hash), the login token and
 * the app checksum. It sets the session's error status and message. updateDeviceKeys writes keys
 * back, inserting or updating by the session's device-found flag. clearMessageHistory prunes old
 * hashes. Each public method closes the connection it is given, so every call needs its own
 * connection.
 */
package com.quaberex.handler;

import com.quaberex.util.MSecurityServerSession;
import com.quaberex.util.MSecurityUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class MSecurityDBHandler {
	

	/**
	 * These are public and non-final, so every query reads the current value when it runs, and
	 * reassigning one redirects all SQL against that table.
	 */
	public static String TABLE_DEVICE = "DEVICETOKENS";
	public static String TABLE_USER_TOKEN = "USERTOKENS";
	public static String TABLE_APP_CHECKSUM = "APPVERSIONS";
	public static String TABLE_REQUEST_SESSION ="MESSAGE_SESSIONS";
	
	/**
	 * A code is joined to its text with a colon, for example "J3:Invalid message request-id ", and
	 * the whole string goes into the session through setErrorMsg.
	 */
	private static final String INVALID_USER_TOKEN = "J1";
	private static final String LOGIN_TOKEN_EXPIRED = "J2";
	private static final String INVALID_REQUESTID = "J3";
	private static final String INVALID_DEVICE_PMK = "J4";
	private static final String INVALID_SIGNATURE = "J6";
	
	
	/**
	 * Writes the last accepted request id to the row matching the key index and commits at once.
	 * Under JDBC, commit needs the connection out of auto-commit mode.
	 */
	private static void updateDeviceRequestId(Connection con ,String requestId ,String keyindexid) throws Exception
	{
		PreparedStatement prst = null;
		
		try
		{
			String sql = new StringBuffer("UPDATE  ").append(TABLE_DEVICE)
			.append(" SET REQUESTID=? WHERE KEYINDEX =?").toString();
			
			prst = con.prepareStatement(sql);
			prst.setString(1, requestId);
			prst.setString(2, keyindexid);
			prst.executeUpdate();

			con.commit();
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if(prst!=null)
				prst.close();
			prst = null;
		}
	}

	/**
	 * For a known device, a null deviceKey writes only the login token and request id; otherwise a
	 * null loginToken writes the new PMK, its KVC and the key index. An unknown device gets a full
	 * eight-column insert. The finally block closes the caller's connection.
	 */
	public static void updateDeviceKeys( Connection con , MSecurityServerSession c , String deviceKey , String loginToken ,String sid ,String kvc ) throws Exception
	{
		if(c.isDeviceFound()){
			
			PreparedStatement prst = null;
			try
			{

				String sql = null;
				
				if(deviceKey==null)
				{
					sql = new StringBuffer("UPDATE  ").append(TABLE_DEVICE)
					.append(" SET LOGIN_TOKEN=? ,REQUESTID=? WHERE DEVICEID =?").toString();
					prst = con.prepareStatement(sql);
					prst.setString(1, loginToken);
					// The request id is stored as a decimal string, for example 42 becomes "42",
					// and extractMessage parses it back with Long.parseLong.
					prst.setString(2,new StringBuffer(String.valueOf(c.getMessageRequestId())).toString());
					prst.setString(3, c.getDeviceId());
				}
				else if(loginToken==null)
				{
					sql = new StringBuffer("UPDATE  ").append(TABLE_DEVICE)
					.append(" SET PMK=?,REQUESTID=?,KEYINDEX = ? , PMKKVC=? WHERE DEVICEID =?").toString();
					prst = con.prepareStatement(sql);
					prst.setString(1, deviceKey);
					prst.setString(2,new StringBuffer(String.valueOf(c.getMessageRequestId())).toString());
					prst.setString(3, c.getKeyIndex());
					prst.setString(4, kvc);
					prst.setString(5, c.getDeviceId());		
				}

				prst.executeUpdate();
				con.commit();
				MSecurityUtil.securityDebug(sid,null, "Device found and updated");
				
			}
			catch(Exception e)
			{
				throw e;
			}
			finally
			{
				if(prst!=null)
					prst.close();
				if(con!=null){
					con.close();
					con = null;
				}
				prst = null;
			}

		}else{

			PreparedStatement prst = null;
			try
			{

				String sql = new StringBuffer("INSERT INTO ").append(TABLE_DEVICE)
				.append(" ").append("(").append("DEVICEID,").
				append("LOGIN_TOKEN,").append("PMK,").
				append("DEVICETYPE, ").append("USERTOKEN, ").
				append("REQUESTID, ").append("PMKKVC, ").
				append("KEYINDEX ").append(") VALUES (?,?,?,?,?,?,?,?)").toString();

				prst = con.prepareStatement(sql);

				prst.setString(1, c.getDeviceId());
				prst.setString(2, loginToken);
				prst.setString(3, deviceKey);
				// Device type is the only column bound as an integer; the request id goes in as
				// text.
				prst.setInt(4, c.getDeviceType());
				prst.setString(5, c.getUserToken());
				prst.setString(6, new StringBuffer(String.valueOf(c.getMessageRequestId())).toString());
				prst.setString(7, kvc);
				prst.setString(8, c.getKeyIndex());

				prst.execute();
				con.commit();

				MSecurityUtil.securityDebug(sid,null, "Found new device and added");
				
			}
			catch(Exception e)
			{
				throw e;
			}
			finally
			{
				if(prst!=null)
					prst.close();
				if(con!=null){
					con.close();
					con = null;
				}
				prst = null;
			}

		}

	}


	/**
	 * Returns {REQUESTID, PMK} from the first row matching the key index, or null when none
	 * matches. It returns row data, not a boolean.
	 */
	private static String[] isDeviceFound(Connection con ,String keyindex) throws Exception
	{
		PreparedStatement prst = null;
		ResultSet rest = null;

		String deviceInf[] = new String[2]; 	 
		try
		{

			String sql = new StringBuffer("SELECT REQUESTID,PMK").append(" FROM ").
			append(TABLE_DEVICE).append(" ").append("WHERE KEYINDEX =? ").toString();

			prst = con.prepareStatement(sql);
			prst.setString(1, keyindex);
			rest = prst.executeQuery();

			// The early return of null still runs finally, so the statement and result set are
			// closed.
			if(rest.next())
			{
				deviceInf[0]= rest.getString("REQUESTID");
				deviceInf[1]= rest.getString("PMK");
			}
			else
				return null; 
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if(prst!=null)
				prst.close();
			if(rest!=null)
				rest.close();
			prst = null;
			rest = null;
		}
		return deviceInf;
	}


	/**
	 * Returns true only when a row with this token has STATUS 1, so a token with any other status
	 * counts as invalid.
	 */
	private static boolean isValidUserToken(Connection con ,String usertoken) throws Exception
	{
		PreparedStatement prst = null;
		ResultSet rest = null;
		
		try
		{
			String sql = new StringBuffer("SELECT TOKEN ").append(" FROM ").
			append(TABLE_USER_TOKEN).append(" ").append("WHERE TOKEN =? and STATUS = ? ").toString();

			prst = con.prepareStatement(sql);
			prst.setString(1, usertoken);
			prst.setInt(2, 1);
			rest = prst.executeQuery();

			if(rest.next())
				return true; 
			else
				return false;
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if(prst!=null)
				prst.close();
			if(rest!=null)
				rest.close();
			prst = null;
			rest = null;
		}
	}

	/**
	 * Checks the signature passed from isValidRequest against the MD5 column, again requiring
	 * STATUS 1.
	 */
	private static boolean isValidApp(Connection con ,String md5) throws Exception
	{
		PreparedStatement prst = null;
		ResultSet rest = null;
		
		try
		{
			String sql = new StringBuffer("SELECT MD5 ").append(" FROM ").
			append(TABLE_APP_CHECKSUM).append(" ").append("WHERE MD5 =? and STATUS = ? ").toString();

			prst = con.prepareStatement(sql);
			prst.setString(1, md5);
			prst.setInt(2, 1);
			rest = prst.executeQuery();

			if(rest.next())
				return true; 
			else
				return false;
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if(prst!=null)
				prst.close();
			if(rest!=null)
				rest.close();
			prst = null;
			rest = null;
		}
	}


	/**
	 * Stores the request id, user token and device id on the session before any check, so later
	 * updateDeviceKeys calls see them even on failure. Each failing check overwrites errorMsg, so
	 * the last failure wins: an expired login token followed by a bad signature leaves the J6
	 * message.
	 */
	public static boolean isValidRequest( Connection con , MSecurityServerSession c ,String userToken ,
			String loginToken ,String deviceId ,String signature,long message_requestId ,String sid) throws Exception
	{

		boolean ok = true;
		String errorMsg="00:No error";
		String messageSHA=null;

		c.setMessageRequestId(message_requestId);
		c.setUserToken(userToken);
		c.setDeviceId(deviceId);

		try
		{
			// Hashes the request id followed by the device id, so 42 and "ABC" hash "42ABC". The
			// same pair always gives the same digest, which the session table uses to spot
			// repeats.
			messageSHA = MSecurityUtil.getSHA(new StringBuffer(
					String.valueOf(message_requestId)).append(deviceId).toString());  

			if(isValidUserToken(con,userToken))
			{
				if(c.isDeviceFound()){

					if(MSecurityPKIHandler.SQN_VALIDATION)
					{
						// A request passes only when its id is strictly greater than the stored
						// one. With 41 stored, 42 passes, and a second 42 fails with J3.
						if(c.getRecodRequestId()<message_requestId){

							if(loginToken!=null){
								if(!MSecurityPKIHandler.verifyAccessToekn(loginToken, c.getPMK()))
								{
									errorMsg=LOGIN_TOKEN_EXPIRED+":Invalid/expired login token";
									ok = false;
								}
							}

							if(c.isInitKeyStatus())
							{
								if(signature!=null)
								{
									if(!isValidApp(con,signature))
									{
										ok = false;
										errorMsg=INVALID_SIGNATURE+":Invalid APK signature ";
									}
								}
								else if(ok)
								{
									// A missing signature is only a warning: ok stays true and the
									// text has no code prefix. The ok guard keeps an earlier
									// failure message from being replaced.
									errorMsg="Warning APK signature not in message  ";
								}

							}
						}
						else
						{
							ok = false;
							errorMsg=INVALID_REQUESTID+":Invalid message request-id ";
						}

						// The stored id moves forward for any newer id, even if the login-token or
						// signature check failed, so a rejected message still uses up its id.
						if(c.getRecodRequestId()<message_requestId)
							updateDeviceRequestId(con,new StringBuffer(
								String.valueOf(c.getMessageRequestId())).toString(),c.getKeyIndex());


					}
					else
					{
						// In hash mode, a digest already in the session table marks a replay. The
						// digest is then inserted whatever the outcome.
						if(!isValidMessage(con,messageSHA))
						{
							if(loginToken!=null){
								if(!MSecurityPKIHandler.verifyAccessToekn(loginToken, c.getPMK()))
								{
									errorMsg=LOGIN_TOKEN_EXPIRED+":Invalid/expired login token";
									ok = false;
								}
							}

							if(c.isInitKeyStatus())
							{
								if(signature!=null)
								{
									if(!isValidApp(con,signature))
									{
										ok = false;
										errorMsg=INVALID_SIGNATURE+":Invalid APK signature ";
									}
								}
								else if(ok)
								{
									errorMsg="Warning APK signature not in message  ";
								}

							}

						}
						else
						{
							ok = false;
							errorMsg=INVALID_REQUESTID+":Invalid message request-id ";
						}

						insertMessageSHA(con,messageSHA,sid);


					}
				}
				else if(c.getDeviceType()==3)
				{

					// extractMessage clears the device row for this type, so these requests reach
					// here with device-found false and always use hash mode.
					if(!isValidMessage(con,messageSHA))
					{
						if(loginToken!=null){
							if(!MSecurityPKIHandler.verifyAccessToekn(loginToken, c.getPMK()))
							{
								errorMsg=LOGIN_TOKEN_EXPIRED+":Invalid/expired login token";
								ok = false;
							}
						}

						if(c.isInitKeyStatus())
						{
							if(signature!=null)
							{
								if(!isValidApp(con,signature))
								{
									ok = false;
									errorMsg=INVALID_SIGNATURE+":Invalid APK signature ";
								}
							}
							else if(ok)
							{
								errorMsg="Warning APK signature not in message  ";
							}

						}

					}
					else
					{
						ok = false;
						errorMsg = INVALID_REQUESTID + ":Invalid message request-id ";
					}

					insertMessageSHA(con,messageSHA,sid);


				}

			}
			else
			{
				ok=false;
				errorMsg=INVALID_USER_TOKEN+":Invalid user token ";
			}

			// Only failures are logged; the missing-signature warning is not.
			if(ok==false)
			{
				MSecurityUtil.securityDebug(sid,null,new StringBuffer("Failed- :").append(errorMsg).toString());
			}

			c.setErrorMsg(errorMsg);
			c.setErrorStatus(!ok);
		}
		catch(Exception e)
		{
			throw e;

		}
		finally
		{
			// Helpers above share this connection, so it is closed only after every query and
			// commit.
			if(con!=null){
				con.close();
				con=null;
			}
		}

		return ok;
	}

	/**
	 * Builds a fresh session from the raw packet. isInitKey fills the device type and init-key
	 * flag from the packet before any branch reads them. Missing keys or failed decryption are
	 * reported through the session's error fields, while database and parse failures propagate as
	 * exceptions.
	 */
	public static MSecurityServerSession extractMessage( Connection con , byte[] buf ,String sid ,String thredno) throws Exception
	{
		MSecurityServerSession c = new MSecurityServerSession();
		c.setErrorStatus(false);
		c.setErrorMsg("00:No errror");

		try
		{
			String keyIndex= MSecurityEncrypt.getKeyIndexInPacket(buf);
			String mBuff=null;

			c.setKeyIndex(keyIndex);
			String[] deviceInf = isDeviceFound(con,keyIndex);

			MSecurityEncrypt.isInitKey(buf, c);

			if(c.getDeviceType()==3)
			{
				// for iphone
				deviceInf=null;
			}

			if(deviceInf!=null) // device found
			{
				// Long.parseLong throws NumberFormatException when REQUESTID is null or not
				// numeric, and that exception reaches the caller.
				c.setPMK(deviceInf[1]);
				c.setRecodRequestId(Long.parseLong(deviceInf[0]));
				c.setDeviceFound(true);

				// With the init-key flag set, the key index itself replaces the stored PMK as the
				// key.
				if(c.isInitKeyStatus())
				{
					//new  device found with new key
					c.setPMK(keyIndex);
				}
				String dbuf = MSecurityEncrypt.packet_decrypte(buf, c,sid ,thredno);
				// The decrypted result is hex text. hex2byte turns it into bytes and new String
				// decodes them with the platform default charset. Null means decryption produced
				// nothing.
				mBuff = dbuf==null ? null : new String(MSecurityUtil.hex2byte(dbuf));
				c.setExtractedMessage(mBuff);
			}
			else
			{

				if(c.isInitKeyStatus())
				{
					// Normal new device

					c.setPMK(keyIndex);
					c.setInitKeyStatus(true);
					String dbuf = MSecurityEncrypt.packet_decrypte(buf, c ,sid ,thredno);
					mBuff = dbuf==null ? null : new String(MSecurityUtil.hex2byte(dbuf));

				}
				else
					if(c.getDeviceType()==3)
					{
						// This device type uses a fixed PMK constant and a separate decryptor
						// instead of packet_decrypte.
						c.setPMK(MSecurityPKIHandler._IOS_PMK);
						MSecurityUtil.securityDebug(sid,thredno,"Found IOS device and processing");
						mBuff =  new String(IosEncryptor.packet_decrypte(buf));
						
					}
					else
					{
						// With no row, no init key and a different device type, mBuff stays null,
						// so the session's extracted message is null.
						MSecurityUtil.securityDebug(sid,thredno ,"Failed : Not found PMK");
						c.setErrorStatus(true);
						c.setErrorMsg(INVALID_DEVICE_PMK+":Not found PMK");
					}
				c.setExtractedMessage(mBuff);
			}
			// The isErrorStatus guard keeps the "Not found PMK" message from being overwritten by
			// "PMK not matched".
			if(mBuff==null && !c.isErrorStatus())
			{
				// KVC not matched: the packet is not under the PMK the server keeps
				c.setErrorStatus(true);
				c.setErrorMsg(INVALID_DEVICE_PMK+":PMK not matched");
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if(con!=null){
				con.close();
				con=null;
			}
		}

		return c;
	}


	/**
	 * Writes only the SHA column; clearMessageHistory later deletes rows by their TIMESTMP value.
	 */
	private static void insertMessageSHA(Connection con ,String sha ,String sid) throws Exception
	{
		PreparedStatement prst = null;
		try
		{
			String sql = new StringBuffer("INSERT INTO ").append(TABLE_REQUEST_SESSION)
			.append(" ").append("(").append("SHA").append(") VALUES (?)").toString();
			prst = con.prepareStatement(sql);
			prst.setString(1, sha);
			prst.execute();
			
			con.commit();
			MSecurityUtil.securityDebug(sid, null, "Added new message session");
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if(prst!=null)
				prst.close();
			prst = null;
		}
	}

	/**
	 * Returns true when the digest is already stored, meaning the message was seen before.
	 */
	private static boolean isValidMessage(Connection con,String sha) throws Exception
	{
		PreparedStatement prst = null;
		ResultSet rest = null;
		try
		{
			String sql = new StringBuffer("SELECT SHA ").append(" FROM ").
			append(TABLE_REQUEST_SESSION).append(" ").append("WHERE SHA =?  ").toString();
			prst = con.prepareStatement(sql);
			prst.setString(1, sha);
			rest = prst.executeQuery();

			if(rest.next())
				return true; 
			else
				return false;
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if(prst!=null)
				prst.close();
			if(rest!=null)
				rest.close();
			prst = null;
			rest = null;
		}

	}
	
	/**
	 * Deletes message hashes older than one day. Type 1 uses Oracle-style SYSDATE date arithmetic
	 * and any other value uses MySQL-style INTERVAL syntax. Hashes from the last day remain, so
	 * repeats within that window are still caught in hash mode.
	 */
	public static void clearMessageHistory(Connection con , int db_type) throws Exception
	{
		PreparedStatement prst = null;
		try
		{
			String sql = null;
			if(db_type==1)
			{
				sql = new StringBuffer("delete from ").append(TABLE_REQUEST_SESSION)
				.append(" where    SYSDATE  - CAST(TIMESTMP as date) > 1").toString();
			}
			else
			{
				sql = new StringBuffer("DELETE FROM ").append(TABLE_REQUEST_SESSION).append(" WHERE ").
				append("TIMESTMP < NOW() - INTERVAL 1 DAY").toString();
			}
			prst = con.prepareStatement(sql);
			prst.executeUpdate();
			con.commit();

		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if(prst!=null)
				prst.close();
			
			prst = null;
			
			// Like the other public methods, this closes the caller's connection after the commit.
			if(con!=null){
				con.close();
				con=null;
			}

		}

	}
	
}
