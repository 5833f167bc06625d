/*
 * Client for the horse-market backend. Every request method first checks connectivity, then builds
 * a service URL by appending a script name to the base server URL. Most requests go through the
 * private httpRequest helper, which builds a new Apache HTTP client for each call and sends a GET
 * or a POST. Request methods print and swallow exceptions instead of throwing them. The JSON
 * lookups therefore return null when the device is offline, when the transfer or parsing fails, or
 * when the status is not 200, and the send methods return false in the same cases. The last 5xx
 * status is stored as a localized message for getLastErrorMessage, while images are fetched
 * separately over HttpURLConnection.
 */
package com.belneren.horsemarket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProxySelector;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps its own base URL and last error message. Every request that gets a response
 * overwrites the message, so callers sharing one instance can overwrite each other's message.
 */
public class CaballoWebAPI {
	private static final boolean HTTP_OVER_SSL = true;
	private static final boolean STAGING_WEBSITE = false;
	private static final boolean ALLOW_NOT_TRUSTED_CERTIFICATE = false;
	
    /**
     * Inclusive bounds of the 5xx range; setLastError maps any status in this range to the
     * server-not-reachable message.
     */
    private final int HTTP_SERVER_ERROR_START = 500;
    private final int HTTP_SERVER_ERROR_END = 599;
	
	private final int TIMEOUT_CONNECTION = 5000;
	private final int TIMEOUT_SOCKET = 5000;
	
	/**
	 * Host and path without a scheme, read from the horsemarket.server system property or the
	 * default. The constructor adds the scheme, and script names are appended directly, so the
	 * value must end with a slash.
	 */
	private String ServerURLAndroid = System.getProperty("horsemarket.server", "www.app-backend.example/androidapp/");
	
	/**
	 * Script names ending in '?' take query parameters: the encoded parameters, or 'locale=...' in
	 * getSearchProperyList, follow the '?' with no separator added, e.g.
	 * get_horse_details?horse_id=42.
	 */
	private static final String ScriptGetHorseList = "get_horse_list?";
	private static final String ScriptHorseDetails = "get_horse_details?";

	private static final String ScriptGetColourList = "get_colour_list?";
	private static final String ScriptBreedList = "get_breed_list?";
	private static final String ScriptCountryList = "get_country_list?";
	/**
	 * These POST targets have no '?' because their data travels in the form body and their query
	 * string is empty.
	 */
	private static final String ScriptCheckForUpdates = "check_for_updates";
	private static final String ScripSendContactMsg = "send_contact_msg";
	private static final String ScripSendFeedback = "send_feedback";
	private static final String ScriptRidingStyleList = "get_riding_style_list?";

	/**
	 * Localized error text or null, written only by setLastError.
	 */
	private String mLastErrorMessage = null;

	public CaballoWebAPI() {
		ServerURLAndroid = "https://" + ServerURLAndroid;
	}
	
	/**
	 * Meaningful only right after a request: a non-null value means the latest request that
	 * received a response got a 5xx status. Offline checks and thrown exceptions leave the
	 * previous value in place.
	 */
	public String getLastErrorMessage() {
		return mLastErrorMessage;
	}

	/**
	 * Example: 503 stores the localized server-not-reachable text, while 200 or 404 reset the
	 * message to null.
	 */
	private void setLastError(int statusCode, Context context) {
		if (statusCode >= HTTP_SERVER_ERROR_START && statusCode <= HTTP_SERVER_ERROR_END) {
			mLastErrorMessage = context.getString(R.string.msg_error_msg_server_not_reachable);
		} else {
			mLastErrorMessage = null;
		}
	}

	/**
	 * Reports only whether the active network is connected or connecting; it does not show that
	 * the backend answers, which isServerAccessible checks.
	 */
	public boolean isOnline(final Context context) {
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Returns the connectivity result at once; the dialog does not block, so the caller has its
	 * answer before any button is pressed. Settings opens the wireless settings screen and Cancel
	 * finishes the given activity.
	 */
	public boolean isOnlineWarning(final Context context, final Activity activityInstance) {
		boolean isOnline = isOnline(context);
		
		if (!isOnline) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
			alertDialogBuilder.setCancelable(true);
			alertDialogBuilder.setMessage(R.string.msg_warning_descr_no_network_conn);
			alertDialogBuilder.setTitle(R.string.msg_warning_title_no_network_conn);
			alertDialogBuilder.setPositiveButton(R.string.btn_settings,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
					}
				}
			);
			alertDialogBuilder.setNegativeButton(R.string.btn_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						activityInstance.finish();
					}
				}
			);
			// An empty cancel listener: back or an outside touch only closes the dialog, unlike
			// the Cancel button, which finishes the activity.
			alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {}
			});
			alertDialogBuilder.show();
		}

		return isOnline;
	}
	
	/**
	 * Probes the base URL with an empty POST. The result is true only when a 200 response arrives,
	 * and false when offline, on any transport failure or with any other status.
	 */
	public boolean isServerAccessible(final Context context) {
		boolean result = false;

		boolean isOnline = isOnline(context);
		
		if (isOnline) {
			// try to access server
			HttpResponse response = httpRequest(context, ServerURLAndroid, null, null, HorseMarket.HttpMethodType.hmt_POST);
			if (response == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return false;
			} else {
				return true;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the server's JSON object for a 200 response, otherwise null; a body that is not a
	 * JSON object also gives null through the caught JSONException.
	 */
	public JSONObject checkForUpdates(final Context context) {
		JSONObject result = null;

		boolean isOnline = isOnline(context);
		if (!isOnline) {
			return result;
		}

        try {
        	String urlService = ServerURLAndroid + ScriptCheckForUpdates;
        	
        	Settings localSettings = Settings.getInstance();
			HttpResponse response = null;

	       	List<NameValuePair> formParams = new ArrayList<NameValuePair>();
	       	
        	// Device fields come from the Settings singleton and the language from the current
        	// default locale, e.g. 'de'; httpRequest encodes them as UTF-8 form fields.
        	formParams.add(new BasicNameValuePair("app_version", String.valueOf(localSettings.getAppVersion(context))));
        	formParams.add(new BasicNameValuePair("device_vendor", localSettings.DeviceVendor));
        	formParams.add(new BasicNameValuePair("device_model", localSettings.DeviceModel));
        	formParams.add(new BasicNameValuePair("device_version", localSettings.DeviceVersion));
        	formParams.add(new BasicNameValuePair("android_version", localSettings.AndroidVersion));
        	formParams.add(new BasicNameValuePair("locale", Locale.getDefault().getLanguage()));
	       	
        	response = httpRequest(context, urlService, null, formParams, HorseMarket.HttpMethodType.hmt_POST);
        			
			if (response != null) {
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// request OK
					String encValue = EntityUtils.toString(response.getEntity());
		
					// Parse JSON data
					result = new JSONObject(encValue);
				}			
			}
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
		}
		
        return result;
	}

	// Requests the horse details so that the server counts a view of the horse
	public void viewCounter(final Context context, int horseId) {
		
		boolean isOnline = isOnline(context);
		
		if (!isOnline) {
			// seems, that no network connection exists
			return;
		}

        // http 1) get request
    	String urlService = ServerURLAndroid + ScriptHorseDetails;
    	
		List<NameValuePair> qparams = new LinkedList<NameValuePair>();
		
		qparams.add(new BasicNameValuePair("horse_id", String.valueOf(horseId)));
			
		// The response is discarded, so a failure passes silently; the URL becomes e.g.
		// get_horse_details?horse_id=42 behind the base URL.
		httpRequest(context, urlService, qparams, null, HorseMarket.HttpMethodType.hmt_GET);
	}

	/**
	 * Returns true only for status 200. Being offline, a failed request or any other status all
	 * give false, with no way to tell them apart except getLastErrorMessage for 5xx.
	 */
	public boolean sendContactMessage(final Context context, int horseId, 
									String userName, String userEmail, String userMessage) {
		
		boolean isOnline = isOnline(context);
		
		if (!isOnline) {
			// seems, that no network connection exists
			return false;
		}

		boolean result = false;
    	String urlService = ServerURLAndroid + ScripSendContactMsg;
		HttpResponse response = null;
	
       	List<NameValuePair> formParams = new ArrayList<NameValuePair>();
       	
    	formParams.add(new BasicNameValuePair("horse_id", String.valueOf(horseId)));
    	formParams.add(new BasicNameValuePair("name", userName));
    	formParams.add(new BasicNameValuePair("email", userEmail));
    	formParams.add(new BasicNameValuePair("text", userMessage));
       	
    	response = httpRequest(context, urlService, null, formParams, HorseMarket.HttpMethodType.hmt_POST);
    			
		if (response != null) {
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// data sent
				result = true;
			}
		}
        return result;
	}

	/**
	 * Same outcome rules as sendContactMessage, with a single comment form field.
	 */
	public boolean sendFeedback(final Context context, String comment) {
		
		boolean isOnline = isOnline(context);
		
		if (!isOnline) {
			// seems, that no network connection exists
			return false;
		}

		boolean result = false;
    	String urlService = ServerURLAndroid + ScripSendFeedback;
		HttpResponse response = null;
	
       	List<NameValuePair> formParams = new ArrayList<NameValuePair>();
    	formParams.add(new BasicNameValuePair("comment", comment));
       	
    	response = httpRequest(context, urlService, null, formParams, HorseMarket.HttpMethodType.hmt_POST);
    			
		if (response != null) {
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// data sent
				result = true;
			}
		}
        return result;
	}
	
	/**
	 * The colour, riding style, breed and country lookups differ only in the script name; each
	 * delegates to getSearchProperyList and returns null on any failure.
	 */
	public JSONArray getHorseColourList(final Context context, String locale) {
		// Full html-url for http subroutine
    	String urlService = ServerURLAndroid + ScriptGetColourList;

    	return getSearchProperyList(context, urlService, locale);
	}

	public JSONArray getHorseRidingStyleList(final Context context, String locale) {
		// Full html-url for http subroutine
    	String urlService = ServerURLAndroid + ScriptRidingStyleList;

    	return getSearchProperyList(context, urlService, locale);
	}

	public JSONArray getHorseBreedList(final Context context, String locale) {
		// Full html-url for http subroutine
    	String urlService = ServerURLAndroid + ScriptBreedList;

    	return getSearchProperyList(context, urlService, locale);
	}

	public JSONArray getCountryList(final Context context, String locale) {
		// Full html-url for http subroutine
    	String urlService = ServerURLAndroid + ScriptCountryList;
		
    	return getSearchProperyList(context, urlService, locale);
	}

	// General lookup of a search property list (countries, breeds, colours, ...):
	// the locale is appended to the service URL as "locale=<language>".
	public JSONArray getSearchProperyList(final Context context, String urlService, String locale) {
		boolean isOnline = isOnline(context);
		JSONArray jsonArray = null;
		
		if (!isOnline) {
			// seems, that no network connection exists
			return null;
		}
		
        try {
	        // http 1) get request
			HttpResponse response = httpRequest(context, urlService + "locale=" + locale, null, null, HorseMarket.HttpMethodType.hmt_GET);
			
			if (response != null) {
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// request OK
					String encValue = EntityUtils.toString(response.getEntity());
					// A 200 body that is not a JSON array throws JSONException, which is caught,
					// so the method returns null just as for a non-200 status.
					jsonArray = new JSONArray(encValue);
				}			
			}
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return jsonArray;
	}
	
	/**
	 * Builds the query in a fixed order and returns the parsed array for status 200, otherwise
	 * null. With searchParam null, only q, offset, num and locale are sent, plus location and
	 * order when present.
	 */
	public JSONArray getHorseList(final Context context, final String searchText, 
							int offset, int num, String locale, String order, double longitude, double latitude, SearchParam searchParam) {
		boolean isOnline = isOnline(context);
		JSONArray jsonArray = null;
		
		if (!isOnline) {
			// seems, that no network connection exists
			return null;
		}
		
        try {
        	// http 1) get request

        	List<NameValuePair> qparams = new LinkedList<NameValuePair>();

            qparams.add(new BasicNameValuePair("q", searchText));

            qparams.add(new BasicNameValuePair("offset", String.valueOf(offset)));
            qparams.add(new BasicNameValuePair("num", String.valueOf(num)));

            qparams.add(new BasicNameValuePair("locale", locale));
           
	       	// 0.0 for both coordinates means no location. If only one is zero, both are still
	       	// sent: longitude 0.0 with latitude 48.1 adds both parameters.
	       	if ((0.0 != longitude) || (0.0 != latitude)) {
	            qparams.add(new BasicNameValuePair("longitude", String.valueOf(longitude)));
	            qparams.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
	       	}
	       	
            if (null != order) {
                qparams.add(new BasicNameValuePair("order", order));
           	}
            
       		if (null != searchParam) {
       			// A name that is null or empty is left out rather than sent as an empty filter.
       			if ((searchParam.name != null) && (0 < searchParam.name.length())) {
                    qparams.add(new BasicNameValuePair("name_or_id", searchParam.name));	
            	}
       			
                // An unset numeric filter, here and below, is left out of the query.
                if (SearchParam.NO_VALUE_INT != searchParam.ageMin) {
                	qparams.add(new BasicNameValuePair("age_min", String.valueOf(searchParam.ageMin)));
       			}
                if (SearchParam.NO_VALUE_INT != searchParam.ageMax) {
                    qparams.add(new BasicNameValuePair("age_max", String.valueOf(searchParam.ageMax)));
           		}
                
                if (null != searchParam.genders) {
                    // List filters are sent whenever the list is non-null, even if it is empty,
                    // converted by ArryListToString with ',' as separator.
                    qparams.add(new BasicNameValuePair("genders", searchParam.ArryListToString(searchParam.genders, ",")));
            	}
           		if (null != searchParam.colours) {
                    qparams.add(new BasicNameValuePair("colours", searchParam.ArryListToString(searchParam.colours, ",")));
           		}

           		if (SearchParam.NO_VALUE_INT != searchParam.heightMin) {
                    qparams.add(new BasicNameValuePair("height_min", String.valueOf(searchParam.heightMin)));
           		}
           		if (SearchParam.NO_VALUE_INT != searchParam.heightMax) {
                    qparams.add(new BasicNameValuePair("height_max", String.valueOf(searchParam.heightMax)));
           		}
           		
           		if (null != searchParam.breeds) {
                    qparams.add(new BasicNameValuePair("breeds", searchParam.ArryListToString(searchParam.breeds, ",")));
           		}
           		if (null != searchParam.ridingStyles) {
                    qparams.add(new BasicNameValuePair("riding_styles", searchParam.ArryListToString(searchParam.ridingStyles, ",")));
           		}
           		
           		if (SearchParam.NO_VALUE_INT != searchParam.priceMin) {
                    qparams.add(new BasicNameValuePair("price_min", String.valueOf(searchParam.priceMin)));
           		}
           		if (SearchParam.NO_VALUE_INT != searchParam.priceMax) {
                    qparams.add(new BasicNameValuePair("price_max", String.valueOf(searchParam.priceMax)));
           		}

           		// Country and zip only apply to the zip-based radius method; radius is sent
           		// whenever it is set, whatever the method.
           		if (searchParam.radiusSearchMerhod == SearchParam.RadiusSearch.rs_zip) {
           			if (SearchParam.NO_VALUE_INT != searchParam.country) {
                        qparams.add(new BasicNameValuePair("country", String.valueOf(searchParam.country)));
           			}

           			if ((searchParam.zip != null) && (0 < searchParam.zip.length())) {
                        qparams.add(new BasicNameValuePair("zip", searchParam.zip));	
           			}
           		}
           		
           		if (SearchParam.NO_VALUE_INT != searchParam.radius) {
           			qparams.add(new BasicNameValuePair("radius", String.valueOf(searchParam.radius)));
           		}
           		// These two flags are always sent when searchParam is present, since they have no
           		// unset marker here.
           		qparams.add(new BasicNameValuePair("with_image", String.valueOf(searchParam.withImage)));
           		qparams.add(new BasicNameValuePair("with_video", String.valueOf(searchParam.withVideo)));
           	} 
        	
        	// GET puts every filter into the URL after the '?' of the script name; the body must
        	// be a JSON array, otherwise the caught JSONException leaves null.
        	HttpResponse response = httpRequest(context, ServerURLAndroid + ScriptGetHorseList, qparams, null, HorseMarket.HttpMethodType.hmt_GET);
        	
			if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// request OK
				String encValue = EntityUtils.toString(response.getEntity());
				jsonArray = new JSONArray(encValue);
			}			
       
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

        return jsonArray;
	}

	/**
	 * Fetches and decodes an image from any absolute URL without httpRequest, so neither the
	 * scheme registry nor setLastError apply. Returns null when offline, on any caught error, or
	 * when BitmapFactory cannot decode the data.
	 */
	public Bitmap getUrlImage(final Context context, String url) {		
		boolean isOnline = isOnline(context);
		if (!isOnline) {
			// seems, that no network connection exists
			return null;
		}
		
		// http 1) get request

		Bitmap outBmp = null;

		
		HttpURLConnection con = null;
		try {
			URL myFileUrl =new URL(url);
		    con =(HttpURLConnection) myFileUrl.openConnection();
		    con.setDoInput(true);
		    con.connect();
		    InputStream is = con.getInputStream();
		    outBmp = BitmapFactory.decodeStream(is);
		    is.close();
		    con.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			// Catching OutOfMemoryError lets an oversized image return null instead of ending the
			// process; the later Error clause catches any other error.
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			// Runs after success as well, so every path that opened a connection reaches
			// disconnect.
			if (con != null) 
				con.disconnect();
			// GC help
			System.gc();
		}
	    
		return outBmp;
	}

	/**
	 * Sends one request and returns the raw response, or null when offline or when execute throws.
	 * Non-200 responses are returned unchanged, and the caller checks the status.
	 */
	private HttpResponse httpRequest(final Context context, String urlService, List<NameValuePair> qparams, 
											List<NameValuePair> formParams, HorseMarket.HttpMethodType httpMethodType) {
		boolean isOnline = isOnline(context);
		HttpResponse response = null;
		
		if (!isOnline) {
			// seems, that no network connection exists
			return null;
		}
		
		// Query parameters are form-encoded as UTF-8 and appended as is, so urlService must
		// already end with '?' when qparams is given; null qparams add nothing.
		String qparamsStr = qparams != null ? URLEncodedUtils.format(qparams, "utf-8") : "";
        
		String urlServiceWithQparams = (qparamsStr != null) ? (urlService + qparamsStr) : (urlService);

		DefaultHttpClient httpClient;
		
		// A new registry, connection manager and client are built on every call, so no connection
		// is reused between requests.
		SchemeRegistry registry = new SchemeRegistry();
		
		X509HostnameVerifier hostnameVerifier = SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;

		SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
		sslSocketFactory.setHostnameVerifier(hostnameVerifier);

		// Sets the process-wide default verifier for HttpsURLConnection, so it also governs later
		// HTTPS connections such as those opened by getUrlImage.
		HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
		
		// Only https on port 443 is registered, so a URL with another scheme cannot be routed;
		// execute throws, and that is caught and turned into null.
		registry.register(new Scheme("https", sslSocketFactory, 443));

		// This client only supplies default parameters for the connection manager and the client
		// actually used.
		DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
		final SingleClientConnManager clientConnectionManager = 
	       new SingleClientConnManager(defaultHttpClient.getParams(), registry);

		httpClient = new DefaultHttpClient(clientConnectionManager, defaultHttpClient.getParams());			   
		
        // Routes through the system ProxySelector, so proxies configured on the device are used.
        httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(
        		clientConnectionManager.getSchemeRegistry(), ProxySelector.getDefault()));         
		
        try
        {
			if (httpMethodType == HorseMarket.HttpMethodType.hmt_POST) {
				HttpPost httpPost = new HttpPost(urlServiceWithQparams);
				
				// A POST with null formParams has no body; the GET branch ignores formParams
				// entirely.
				if (formParams != null) {
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams, "UTF-8");
					httpPost.setEntity(entity);
				}
				response = httpClient.execute(httpPost);
			} else {
				HttpGet httpGet = new HttpGet(urlServiceWithQparams);
				response = httpClient.execute(httpGet);
			}
			// Reached only when a response arrived, so a request that throws keeps the previous
			// error message.
			setLastError(response.getStatusLine().getStatusCode(), context);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        
        return response;
	}

	
	/**
	 * Builds a socket factory that trusts the certificates of the BKS store in the raw resource,
	 * with strict hostname checks. Any failure, such as a missing resource or an unreadable store,
	 * is rethrown wrapped in AssertionError.
	 */
	private SSLSocketFactory getSSLSocketFactory(final Context context) 
	{
	    KeyStore trustStore;
		try {
			trustStore = KeyStore.getInstance("BKS");
		    InputStream in = context.getResources().openRawResource(R.raw.caballo);
		    try {
		        trustStore.load(in, "KEYSTORE_PASSWORD".toCharArray());
		    } finally {
		        // Closed in finally so the resource stream is released even when load throws.
		        in.close();
		    }
			SSLSocketFactory factory = new SSLSocketFactory(trustStore);
			factory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
		    return factory;

		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
