package com.soldatec.android.drm;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * This interface defines the methods and constants of the DRM SDK.
 *
 */
public interface ISoldatecDrm
{
	//---> Local error messages if an error was created inside the DRM library
	/** This error message is returned when an i/o exception has occurred */
	public static final String LOCAL_ERROR_IO_EXCEPTION = "io_exception";
	// This error message is used if an answer could not be parsed
	public static final String LOCAL_ERROR_MALFORMED_ANSWER = "malformed_answer";
	/** This error message is returned when the responsible server is busy updating. */
	public static final String LOCAL_BUSY_UPDATING_RESPONSIBLE_SERVER = "busy_responsible_server";
	// This error message is used if a MalformedURLException occurs
	public static final String LOCAL_ERROR_MALFORMED_URL_EXCEPTION = "malformed_url_exception";
	// This error message is used if logging in failed
	public static final String LOCAL_ERROR_COULD_NOT_LOG_IN = "could_not_log_in";
	/** This error message is used if an unknown error occured */
	public static final String LOCAL_ERROR_UNKOWN_ERROR = "unknown_error";
	/** This error is returned when the DRM was not initialized */
	public static final String LOCAL_ERROR_DRM_NOT_INITIALIZED = "drm_not_initialized";
	/** This error is returned when a hash mismatch requires the device to be personalized again */
	public static final String LOCAL_ERROR_HASHMISMATCH_REPERSONALIZE = "hash_mismatch_repersonalize";
	/**
	 * Like the hash-mismatch error, this asks for the device to be personalized again.
	 */
	public static final String LOCAL_ERROR_FORCE_REPERSONALIZATION="force_repersonalize";
	
	/**
	 * This convenience-method is the same as {@link #callCasFunction(ICasFunctionCaller, String, HashMap, String, int, int)}, but without
	 * the server, timeout and retry parameters.
	 * 
     * @param cb            implementation of the callback interface for call response retrieval.
	 * @param cas_function  name of the CAS function that shall be called.
     * @param params        request parameters needed for the call.
	 */
	public void callCasFunction(ICasFunctionCaller cb, String cas_function, HashMap<String,String> params);

	
	/**
	 * Call CAS-Functions via Java call.
	 *
	 * @param cb                 implementation of the callback interface for call response retrieval.
	 * @param cas_function       name of the CAS function that shall be called.
	 * @param params             request parameters needed for the call.
	 * @param cas_server_url     url of the CAS server.
	 * @param timeout_in_seconds connection timeout.
	 * @param numTries           number of tries.
	 */
	public void callCasFunction(ICasFunctionCaller cb,
								String cas_function,
								HashMap<String,String> params,
								String cas_server_url,
								int timeout_in_seconds,
								int numTries);
	
	/**
	 * Same as {@link #callCasFunction(ICasFunctionCaller, String, HashMap, String, int, int)} with an additional flag.
	 * 
     * @param cb                 implementation of the callback interface for call response retrieval.
	 * @param cas_function       name of the CAS function that shall be called.
	 * @param params             request parameters needed for the call.
     * @param cas_server_url     url of the CAS server.
	 * @param timeout_in_seconds connection timeout.
	 * @param numTries           number of tries.
     * @param js                 whether a JSON answer is requested.
	 */
	public void callCasFunction(ICasFunctionCaller cb,
								String cas_function,
								HashMap<String,String> params,
								String cas_server_url,
								int timeout_in_seconds,
								int numTries,
								boolean js);
	
	/**
	 * Initializes the interfaces with all needed parameters.
	 * @param context          	 Context of the application
	 * @param serverUrl         the path to the server
	 * @param username           the username
	 * @param password
	 * @param activationCode
	 * @param vendorSerialNumber serial number of the android box
	 * @param vendorMacAddress   MAC Address of the box
	 * @param vendorAppCode      code configuring the application behavior
	 * @throws DrmException
	 */
	public void init(Context context, String serverUrl, String username, String password, String activationCode, String vendorSerialNumber, String vendorMacAddress, int vendorAppCode) throws DrmException;

	/**
	 * Initializes the interfaces without an app code.
	 * @param context          the current application context
	 * @param serverUrl 		the path to the server
	 * @param username           the username
	 * @param password
	 * @param activationCode
	 * @param vendorSerialNumber serial number of the android box
	 * @param vendorMacAddress   MAC Address of the box
	 * @throws DrmException
	 */
	public void init(Context context, String serverUrl, String username, String password, String activationCode, String vendorSerialNumber, String vendorMacAddress) throws DrmException;

	/**
	 * Initializes the interfaces without vendor serial number and MAC address.
	 * @param context
	 * @param serverUrl
	 * @param username
	 * @param password
	 * @param activationCode
	 * @throws DrmException
	 */
	public void init(Context context, String serverUrl, String username, String password, String activationCode) throws DrmException;

	/**
	 * Sets the activation code
	 * @param activationCode
	 * @throws DrmException
	 */
	public void setActivationCode(String activationCode) throws DrmException;
	//---> Is Activation Code Set
	public boolean isActivationCodeSet();
	/**
	 * Login credentials must be set before sending CAS function requests in order
	 * to authenticate the latter with the server.
	 * @param username
	 * @param password
	 */
	public void setLoginCredentials(String username, String password)  throws DrmException;
	//--> Is Login Credentials Set
	public boolean isLoginCredentialsSet(); 
	/**
	 * deinit and destroy both end the DRM session and throw DrmException on failure.
	 */
	public void deinit() throws DrmException;
	public void destroy() throws DrmException;
	/**
	 * These return the top-level playlist URL for a live stream by its string id, or for catch-up
	 * or VOD by numeric media id.
	 */
	public String getTopLevelStreamM3u8Url(String streamId) throws DrmException;
	public String getTopLevelCatchupM3u8Url(int mediaId) throws DrmException;
	public String getTopLevelVodM3u8Url(int mediaId) throws DrmException;

	/**
	 * This method returns the version of the DRM library
	 * @return
	 */
	public String getVersion();
	/**
	 * Returns an int cipher handle that enqueueDequeueTSDescrData and closeTSDescrambler take.
	 * Each handle opened here should be closed with closeTSDescrambler.
	 */
	public int openTSDescrambler(String source, int roundRobinInputs);
	/**
	 * The scrambled chunk is read starting at startOffsetChunk1, and the result is a status or
	 * count code.
	 */
	public int enqueueDequeueTSDescrData(int cipherHandle, byte[] chunk1, int startOffsetChunk1);
	public int closeTSDescrambler(int cipherHandle);
	/**
	 * The result comes back through cb, with the same server, timeout and retry rules as
	 * callCasFunction.
	 */
	public void verifyLoginCredentials(ICasFunctionCaller cb, String cas_server_url, int timeout_in_seconds, int numTries);
	/**
	 * The handle must come from one of the open methods. Input and output are separate buffers.
	 */
	public int decryptChunk(int cipherHandle, byte [] inputPData, byte [] outputPData);
	/**
	 * Opens a chunk stream for one media id. The handle it returns goes to decryptChunkStream and
	 * then closeDecryptChunkStream.
	 */
	public int openDecryptChunkStream(int mediaId);
	/**
	 * Only the first inputLen bytes of input are used, and startNumber gives the chunk's position
	 * in the stream. Set finish on the final call so the stream is completed.
	 */
	public int decryptChunkStream(int cipherHandle, int startNumber, byte [] input, int inputLen, byte [] output, boolean finish);
	public int closeDecryptChunkStream(int cipherHandle);
	/**
	 * This method returns true if the box is personalized  
	 * @return
	 */
	public boolean isPersonalized();
	/**
	 * This method returns true if the DRM is initialized
	 * @return
	 */
	public boolean isInitialized();
	/**
	 * This method gets the box mac address.
	 * @return
	 */
	public String getBoxMAC();
	/**
	 * This method gets the box serial number.
	 * @return
	 */
	public String getBoxSerial();
	/**
	 * This method gets a list of all server urls.
	 * @return
	 */
	public List<String> getServerUrls();
	/**
	 * This method gets the currently selected responsible server.
	 * @return
	 */
	public String getResponsibleServer();
	
	/**
	 * This method returns the behavior flags of the application.
	 * @return
	 */
	public int getAppBehaviorFlags();
}
