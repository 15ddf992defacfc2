/*
 * Shows the recent history of one lab report parameter as server-built HTML in a WebView. onCreate
 * fetches the HTML with an HTTP GET, renders it against the app's asset folder and stores it in
 * the cached LabReportMedO's HTML map under the parameter name. Clicking a link containing
 * "myRalveTroApp" starts a background thread that extracts the order id, fetches that report
 * through JSONManager and opens HTML5LabReportSummaryView with updated extras. Other links open
 * outside the app. onUserInteraction and onResume keep the session timestamp fresh, and they send
 * the user to Login when no valid user is stored.
 */
package com.ralvetro.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bugsense.trace.BugSenseHandler;
import com.ralvetro.base.exception.ExceptionHandler;
import com.ralvetro.base.medO.LabReportMedO;
import com.ralvetro.base.mo.SettingMO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.persistence.DBAdapter;
import com.ralvetro.base.platform.JSONManager;
import com.ralvetro.base.platform.SettingManager;
import com.ralvetro.base.utils.Utils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class HTML5LabReportHistoryView extends Activity{
	
	private static final String TAG = "Main";
	private DBAdapter dbAdapter;
	private Context context;
	private AlertDialog alertDialog;
	private ProgressDialog dialog;
	private UserMO userMO;
	/**
	 * Written on the UI thread just before the drill-down thread starts, and read by that thread
	 * to find the clicked order.
	 */
	private String drillDownUrl = "";
	
	/**
	 * Each user interaction stamps the current time on the stored user and saves it back through
	 * updateUserMO before Utils.checkSession runs; with no stored user the method returns before
	 * the session check and the super call.
	 */
	@Override
	public void onUserInteraction() {
		try {
            userMO = SettingManager.getInstance().getUserMO();
            if(userMO == null)
                return;
            userMO.setLastAuthenticatedTime(System.currentTimeMillis());
            SettingManager.getInstance().updateUserMO(userMO);            
        } catch (Exception e) {
            e.printStackTrace();
        }
        Utils.checkSession(this);
		super.onUserInteraction();
	}
	
	@Override
	protected void onResume() {
		super.onResume();             
		try {
			userMO = SettingManager.getInstance().getUserMO();
		} catch (Exception e1) {
			e1.printStackTrace();
		} 
	    // Only when MyApplication reports no visible activity is the app marked resumed and the
	    // device token uploaded on a separate thread; context was set in onCreate, which runs
	    // before onResume.
	    if(!MyApplication.isActivityVisible()) {
	    	MyApplication.activityResumed();
	    	Thread uploadToken = new Thread(){
				@Override
				public void run() {
					try {						
						JSONManager jsonManager = JSONManager.getInstance();
						jsonManager.uploadDeviceToken(context);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
				
			uploadToken.start();
			
	    }
	    
	    // With no stored user, or a salutation equal to "NO" ignoring case, the "RalveTroUser"
	    // entry is removed from the private "UserDetailsFile" preferences and this screen is
	    // replaced by Login.
	    if(userMO == null || userMO.getSalutation().equalsIgnoreCase("NO")){
		    SharedPreferences settings = getSharedPreferences("UserDetailsFile", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("RalveTroUser");
                
            editor.commit();
             
            Intent mIntent = new Intent(HTML5LabReportHistoryView.this, Login.class);
            startActivity(mIntent);
            
            finish();
	    }
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		if (userMO != null)
			userMO.setLastAuthenticatedTime(Calendar.getInstance().getTime().getTime());
		MyApplication.activityPaused();
	}
	
		
	/**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Crash reports are tagged with the user name, or with "-" when no user could be read.
        BugSenseHandler.initAndStartSession(HTML5LabReportHistoryView.this, CommonUtilities.BUGSENSE_API_KEY);
        try {
            userMO = SettingManager.getInstance().getUserMO();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (userMO != null) {
            BugSenseHandler.addCrashExtraData("USER", userMO.getUserName());
        } else {
            BugSenseHandler.addCrashExtraData("USER", "-");
        }	        
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(HTML5LabReportHistoryView.this));
        context = this;
       
        setContentView(R.layout.next_html_screen);
                
	    final WebView webview = (WebView)findViewById(R.id.wvNextHTMLScreen);
	    
	   
	    webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	    webview.getSettings().setJavaScriptEnabled(true);
	    webview.getSettings().setPluginState(WebSettings.PluginState.ON);
       
	    alertDialog = new AlertDialog.Builder(HTML5LabReportHistoryView.this).create();
	    
	    // Shown at once; it is dismissed by onPageFinished after the HTML renders, or by the catch
	    // block below if the fetch fails.
	    dialog = ProgressDialog.show(HTML5LabReportHistoryView.this, "", 
	            "Loading...", true);
	
	    Bundle extras = getIntent().getExtras();
	    String parameterName = extras.getString("ParameterName");
	    String persistenceKey = extras.getString("PersistenceKey");
	    
	   
	    try{
			    	dbAdapter = DBAdapter.getInstance(MyApplication.getAppContext());
			    	// The cached report is read first so the fetched HTML can be stored back into
			    	// it after rendering.
			    	LabReportMedO labReport = dbAdapter.fetchLabReportMedO(persistenceKey);
			    	String patientId = extras.getString("PatientId");
			    	String patientPk = extras.getString("PatientPk");
			    	String parameterList = extras.getString("parameterList");
			    	System.out.println("HTML5LabReportHistoryView.onCreate()----");
			    	String postURL = getPostUrl(patientId, parameterName, patientPk, parameterList);
			    	String labReportHTMLStr = getURLContent(postURL);
	    	          
			    	// getURLContent returns "" on protocol or I/O failures, including non-2xx
			    	// statuses. Bodies equal to "Apache Tomcat" or "temporarily down" are treated
			    	// the same way, and all of these reach the catch block's error alert.
			    	if(labReportHTMLStr == null || labReportHTMLStr.equals("")
	    				|| labReportHTMLStr.equalsIgnoreCase("Apache Tomcat") 
	    				|| labReportHTMLStr.equalsIgnoreCase("temporarily down")){
	    				throw new Exception("Could not fetch HTML from the getHTML5LabReportSummary API Call");
	    			}
			    	
			    			    	
				    webview.setWebViewClient(new WebViewClient() {
				    	@Override
				        public boolean shouldOverrideUrlLoading(WebView view, String url) {
				    		Log.i(TAG, "Processing webview url click...");
				    		
				    		// Drill-down links are recognised by this marker anywhere in the URL.
				    		if (url.contains("myRalveTroApp"))
				    		{		    			
				    	    	Bundle extras = getIntent().getExtras();
				    	    	String labReportId = String.valueOf(extras.getLong("CURRENT_SELECTED_REPORT"));
				    	    	extras.putString("myRalveTroApp", "DRILLDOWN");
				    	    	
				    	    	drillDownUrl = url;
				    	    	dialog = ProgressDialog.show(HTML5LabReportHistoryView.this, "", 
				    	                "Loading...", true);
				    	    	
				    	    	Thread drillDownThread = new Thread() {		    		
					               	 public void run() {
					               		 try {	
					               			 String[] partiallyEncodedStr = drillDownUrl.split("://");
					               			 String postURL = fetchLabReportUrl(partiallyEncodedStr[1]);
					               			 JSONManager jsonMan = JSONManager.getInstance();
					               			 LabReportMedO labReportMedO = jsonMan.getLabReportWithOrderId(postURL);
					               			 // A missing report only closes the progress dialog;
					               			 // no message is shown and the user stays on the
					               			 // history.
					               			 if (labReportMedO == null) {
					               				dialog.dismiss();
					               			 }else{
						               			 // The summary view receives these extras with the
						               			 // drilled report's persistence key, its order id and
						               			 // "HTML5LabReportSummaryView" as the parent class.
						               			 Bundle extras = getIntent().getExtras();
							       				 extras.putLong("CURRENT_SELECTED_REPORT", labReportMedO.getPersistenceKey());		
							       				 extras.putString("SelectedOrderId", String.valueOf(labReportMedO.getOrderId()));
							       				 extras.putString("ParentClass", "HTML5LabReportSummaryView");
							       				dialog.dismiss();         
							       				Intent mIntent = new Intent(HTML5LabReportHistoryView.this,HTML5LabReportSummaryView.class);
							       				mIntent.putExtras(extras);
							       				startActivity(mIntent); 
							       				
					               			 }
					               			 
					               		 }
					               		 catch (Exception e) {
											// Any failure here, including a link without
											// "orderId=", closes the progress dialog and posts the
											// connection alert to the UI thread, where views may
											// be touched.
											dialog.dismiss();
											System.out.println("Exception in Progress Thread in HTML5LabReportHistory");
											e.printStackTrace();   
											
											runOnUiThread(new Runnable() {
					                     		 
							                      @Override
							                      public void run() {
							                    	  alertDialog.setTitle("Unexpected Error!");
							  						  alertDialog.setMessage("Please check your internet connection and try again.");
									
							  						  alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							  								public void onClick(DialogInterface dialog, int which) {
							  									alertDialog.dismiss();
							  								}
							  						  });
							  						  alertDialog.show();
							                      }
							                 });
										}
					               		
					               }			                
						        };
						        
						    	drillDownThread.start();
							
				    			extras.putString("", "SelectedOrderId");
				    	        // Registers the "Android" bridge for page scripts, with the
				    	        // current report's id and extras, once a drill-down link has been
				    	        // clicked.
				    	        webview.addJavascriptInterface(new JavaScriptInterface(HTML5LabReportHistoryView.this, labReportId, extras),"Android");
				    			
				    		}else {
				    			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				    		}
				        	
				        	// Returning true keeps the WebView from navigating by itself for every
				        	// link, drill-down or external.
				        	return true;
			            }
				    	
				    	@Override
		               	 public void onPageFinished(WebView view, String url) 
		               	 {
		               		 Log.i(TAG, "Finished loading URL: " +url);
		               		 
		    	    			if (dialog.isShowing()) {
		    	    					dialog.dismiss();
		    	    			}
		               	 }
				    	
				    	@Override
		               	 public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
		               	 {
		               		 Log.e(TAG, "Error: " + description);
		               		 alertDialog.setTitle("Error!");
								alertDialog.setMessage(description);
								
								alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										return;
									}
								});
								alertDialog.show();
		               	 }
				    });	    
			   	    // Using the asset folder as base URL lets relative script, style and image
			   	    // references in the returned HTML load from the app's bundled assets.
			   	    webview.loadDataWithBaseURL("file:///android_asset/",labReportHTMLStr, "text/html", "utf-8", null);
				    System.out.println("Obtained Persistence Key:" + persistenceKey);
			   
			    	//Updating HTML MAP Content on labReport.
				    saveHTMLToLabReportMap(labReport, labReportHTMLStr, parameterName);
	    	
	    }
        catch(Exception exception){
               // Any failure while fetching or rendering shows a connection alert whose OK button
               // also finishes this activity.
               exception.printStackTrace();
               dialog.dismiss();
               // SHOW DIALOG HERE
               runOnUiThread(new Runnable() {
     		 
                     @Override
                     public void run() {
                           alertDialog.setTitle("Unexpected Error!");
 						  alertDialog.setMessage("Please check your internet connection and try again.");
 						
 						  alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
 								public void onClick(DialogInterface dialog, int which) {
 									alertDialog.dismiss();
 									finish();
 									return;
 								}
 						  });
 						  alertDialog.show();
                     }
                });
        }
    }
    
    private String fetchLabReportUrl(String urlString) {
		// Takes the text between "orderId=" and "&patientId": "report?orderId=42&patientId=7"
		// splits to "report?orderId=42" and then to "42". Without "orderId=", the second index
		// throws ArrayIndexOutOfBoundsException.
		String orderId = urlString.split("&patientId")[0].split("orderId=")[1];
		return getReportAPICallURLWithOrderId(orderId);
	}
	
	/**
	 * Returns "" when the settings or the user cannot be read; otherwise returns a searchReports
	 * URL for that order with the stored credentials and no descriptive results.
	 */
	private String getReportAPICallURLWithOrderId(String orderId) {
		String url = "";
		try {
			SettingManager mSManager = SettingManager.getInstance();
			SettingMO setMO = mSManager.getSettings();
			UserMO userMO = SettingManager.getInstance().getUserMO();
			
			String httpProtocol = "http://";

			if (setMO.isUseHTTPS()) {
				httpProtocol = "https://";
			}
			url = httpProtocol+ setMO.getServerIP()+ ":"+ setMO.getServerPort()+ "/connectwebapp/api"
					+ "/searchReports?orderPk="+ orderId
					+ "&username=" + URLEncoder.encode(userMO.getUserName()) + "&password=" + URLEncoder.encode(userMO.getPassword()) 
					+ "&showDescriptiveResults=false"+"&deviceType=Android";
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return url;
	}
    
    /**
     * Creates the HTML map when the report has none, and overwrites any earlier entry for the same
     * parameter name before persisting the report; errors are only printed.
     */
    private void saveHTMLToLabReportMap(LabReportMedO report, String htmlStr, String parameterName) {
		
		try {
			HashMap<String, String> labReportHTMLMap = report.getGroupReportHTMLMap();
			
			if (labReportHTMLMap == null) {
				System.out.println("Report Map is NULL");
				labReportHTMLMap = new HashMap<String, String>();
			}
			
			System.out.println("Updating Lab Report HTML MAP Content");
			
			labReportHTMLMap.put(parameterName, htmlStr);
		    report.setGroupReportHTMLMap(labReportHTMLMap);
		    dbAdapter.createOrUpdateLabReportMedO(report);
			
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}
    
    
    /**
     * Requests the last 5 results (historyType NUMBER) for one parameter. The parameter list is
     * wrapped in brackets where needed, e.g. "a,b" becomes "[a,b]" and "[a" becomes "[a]".
     */
    private String getPostUrl(String patientId, String parameterName, String patientPk, String parameterList)
	{
		try
		{
			SettingManager mSManager = SettingManager.getInstance();
			SettingMO setMO=mSManager.getSettings();
			UserMO userMO = SettingManager.getInstance().getUserMO();
			
			boolean useHTTPS=setMO.isUseHTTPS();
			String url="";
			
			if (!parameterList.startsWith("[")) {
				parameterList = "[" + parameterList;
			}
			
			if (!parameterList.endsWith("]")) {
				parameterList = parameterList + "]";
			}
			
			if (useHTTPS)
			{
				url="https://"+setMO.getServerIP()+":"+setMO.getServerPort()+"/connectwebapp/api/getHTML5LabReportHistory?historyType=NUMBER&historyNumber=5&username=" + URLEncoder.encode(userMO.getUserName()) + "&password=" + URLEncoder.encode(userMO.getPassword()) +"&patientId="+URLEncoder.encode(patientId)+"&patientPk="+patientPk+"&parameterName="+URLEncoder.encode(parameterName)+"&parameterList="+parameterList;
			}
			else
			{
				url="http://"+setMO.getServerIP()+":"+setMO.getServerPort()+"/connectwebapp/api/getHTML5LabReportHistory?historyType=NUMBER&historyNumber=5&username=" + URLEncoder.encode(userMO.getUserName()) + "&password=" + URLEncoder.encode(userMO.getPassword()) +"&patientId="+URLEncoder.encode(patientId)+"&patientPk="+patientPk+"&parameterName="+URLEncoder.encode(parameterName)+"&parameterList="+parameterList;
			}
			// URLEncoder already turns spaces into "+", so this replacement only reaches the parts
			// added unencoded: host, port, patientPk and the parameter list.
			url = url.replace(" ", "%20");
			return url;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Exception in preparing URL for SelectedOrderId";
		}
	}
    
  	/**
  	 * BasicResponseHandler throws for status codes of 300 and above; those errors and I/O errors
  	 * leave the response as "", which the caller treats as failure.
  	 */
  	private String getURLContent(String curl) {
  		
  		String response = "";
  		try {
  			DefaultHttpClient httpClient = new DefaultHttpClient();
  			HttpGet httpGet = new HttpGet(curl);
  			
  			ResponseHandler<String> responseHandler = new BasicResponseHandler();
  			response = httpClient.execute(httpGet, responseHandler);
  			httpClient.getConnectionManager().shutdown();
  			
  		} catch (ClientProtocolException e) {
  		} catch (IOException e) {
  		}
  		
  		return response;
  	}
    
    private void executePOC(final WebView webview) {
    	webview.setWebViewClient(new WebViewClient() {
	    	@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
 	         	return false;            
 	        }
	    });
    	
    	webview.getSettings().setJavaScriptEnabled(true);
	    webview.getSettings().setPluginState(WebSettings.PluginState.ON);
    	
    	String data = "<!DOCTYPE html>" +
    			"<html>" +
    			"<body>"+
    				"<h1>My First Heading</h1>"+
    				"<p>My first paragraph.</p>"+
    			"</body>" +
    			"</html>";
    	dbAdapter = DBAdapter.getInstance(MyApplication.getAppContext());
    	createOrUpdateHtmlData(data);
    	
    	String finalData = "";
    	try {
			finalData = dbAdapter.fetchHtmlData("007");
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	webview.loadData(finalData, "text/html", "utf-8");
    	System.out.println("Html String -->" + finalData);
    }
    
    private void createOrUpdateHtmlData(String data) {
		try {
			dbAdapter.createOrUpdateHtmlData(data, "007");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
}
