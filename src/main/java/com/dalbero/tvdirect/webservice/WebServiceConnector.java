/*
 * Sends the app's shop requests (account, cart, catalogue, address, wish list, orders, coupons) to
 * a server and turns each JSON reply into the typed result the caller expects. Each public call
 * builds an HttpInterface with an endpoint name and form parameters, stores the caller's listener
 * and a request-specific OnParseData in shared fields, then passes the request to execute().
 * execute() adds the server URL, a counter, the device id and the token, attaches a new
 * HttpListener and starts the request. When the reply arrives, that listener checks the Status
 * envelope, handles update, login, server and bad-request cases itself, and otherwise runs the
 * stored parser on "Data" and hands the result to the stored listener. The device id used in every
 * request is set only by initialize(), so that call comes first.
 */
package com.dalbero.tvdirect.webservice;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import com.dalbero.library.BaseActivity;
import com.dalbero.library.network.HttpInterface;
import com.dalbero.library.network.HttpListener;
import com.dalbero.tvdirect.Application;
import com.dalbero.tvdirect.MainActivity;
import com.dalbero.tvdirect.R;
import com.dalbero.tvdirect.data.AddressData;
import com.dalbero.tvdirect.data.AskData;
import com.dalbero.tvdirect.data.CustomerAddress;
import com.dalbero.tvdirect.data.OrderData;
import com.dalbero.tvdirect.data.OrderItem;
import com.dalbero.tvdirect.data.OrderResult;
import com.dalbero.tvdirect.data.Product;
import com.dalbero.tvdirect.data.ProductCategory;
import com.dalbero.tvdirect.data.ProductOption;
import com.dalbero.tvdirect.data.ShelfItem;
import com.dalbero.tvdirect.data.ShoppingCartItem;
import com.dalbero.tvdirect.data.SubDistrictData;
import com.dalbero.tvdirect.data.UserPreference;
import com.dalbero.tvdirect.webservice.data.AddCartResponse;
import com.dalbero.tvdirect.webservice.data.CompleteRegisterResponse;
import com.dalbero.tvdirect.webservice.data.CouponResponse;
import com.dalbero.tvdirect.webservice.data.HomeDataResponse;
import com.dalbero.tvdirect.webservice.data.InitializeResponse;
import com.dalbero.tvdirect.webservice.data.OrderDetailResponse;
import com.dalbero.tvdirect.webservice.data.OrderHistoryResponse;
import com.dalbero.tvdirect.webservice.data.OrderResponse;
import com.dalbero.tvdirect.webservice.data.ProductCategoryResponse;
import com.dalbero.tvdirect.webservice.data.ProductResponse;
import com.dalbero.tvdirect.webservice.data.SearchProductResponse;
import com.dalbero.tvdirect.webservice.data.ShoppingCartResponse;
import com.dalbero.tvdirect.webservice.data.UpdateUserPreferenceResponse;
import com.dalbero.tvdirect.webservice.data.WishListResponse;

import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the state of one request at a time. Each public call overwrites currentRequest,
 * currentListener and parseListener, and the reply handler reads those fields when the reply
 * arrives, so a reply is parsed and delivered with whatever was set most recently.
 */
public class WebServiceConnector implements IWebServiceConnector
{
	/**
	 * Screen that owns the requests. Its destroyed state decides whether replies are handled at
	 * all, and it shows alerts and the progress dialog.
	 */
	private BaseActivity activity;
	
	/**
	 * Last request sent. retry() copies its URL and parameters, which already carry the prefixes
	 * execute() added.
	 */
	private HttpInterface currentRequest;	
	/**
	 * Listener attached to every request. It is rebuilt on each execute(), and retry() reuses the
	 * latest one.
	 */
	private HttpListener mainListener;
	/**
	 * Turns the reply's "Data" object into the typed result for the request most recently started;
	 * replaced by every public call.
	 */
	private OnParseData parseListener;
	/**
	 * Caller's callback for the current request. It may be null, and the reply handler checks for
	 * that before calling it.
	 */
	private OnWebServiceResponse currentListener;
	/**
	 * Counter sent as "requestId". It is raised once per execute() and not reset, so the first
	 * request sends 1. A retry resends the old value because it skips execute().
	 */
	private int requestId = 0;
	/**
	 * Device id sent as "uid" with every request. Only initialize() assigns it, from the Wi-Fi
	 * address or the Android id, falling back to an empty string.
	 */
	private String UID;
	
	/**
	 * Builds a listener right away so that initialize(), which assigns mainListener to the request
	 * before execute() rebuilds it, never stores a null listener.
	 */
	public WebServiceConnector(BaseActivity activity)
	{
		this.activity = activity;
		createMainListener();
	}
	
	/**
	 * Creates the HttpListener that handles replies and failures for all requests. Success runs a
	 * fixed order: skip if the screen is gone, hide progress, read the Status envelope, then run
	 * exactly one branch (update, login, server error, bad request, parse data, or no data).
	 * Failure offers to finish the screen or to retry.
	 */
	private void createMainListener()
	{
		mainListener = new HttpListener()
		{
			@Override
			public void onSuccess(String output)
			{
				try
				{
					// The reply can arrive after the screen was closed. It is dropped with only a
					// log line, so no dialog or callback touches a finished activity.
					if(activity.activityDestroyed())
					{
						Application.getInstance().writeLog("Success but activity was destroyed");
						return;
					}
					
					// Progress is hidden before the reply is checked, so every branch below,
					// including the error alerts, runs with the dialog already gone.
					hideProgress();
					boolean criticalError = false;
					
					WebServiceResponse response = null;
					JSONObject dataObject = null;

					int statusId=0;
					String statusMessage="";
					JSONObject root = null;
					// Envelope layout: {"Status":{"Id":int,"Message":string},"Data":object or
					// null}. A reply that is not JSON, or has no Status, Id or Message, lands in
					// the catch, shows a data-error alert and sets criticalError. Nothing is then
					// delivered to the caller.
					try
					{
						root = new JSONObject(output);
						JSONObject statusObject = root.getJSONObject("Status");
	
						statusId = statusObject.getInt("Id");
						statusMessage = statusObject.getString("Message");
	
						// "Data" is optional. A missing key or JSON null leaves dataObject null,
						// which later sends the caller a null result instead of running the
						// parser.
						if(!root.isNull("Data"))
							dataObject = root.getJSONObject("Data");
					}
					catch (Exception e)
					{
						Application.getInstance().alertError("alert_error_data", "alert_button_ok");
						criticalError = true;
					}
					
					// The branches below handle update, login, server error and bad request
					// without calling currentListener. The caller only hears back through the last
					// two branches.
					if(!criticalError)
					{
						response = new WebServiceResponse(statusId, statusMessage, "");
						// When an update is required, the alert's button opens the app's store
						// page and then finishes the current activity, whether or not a store
						// could be opened.
						if(response.isRequireUpdate())
						{
							Application.getInstance().alert("alert_need_to_update", "alert_button_ok", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									final String appPackageName = Application.getInstance().getActivity().getPackageName();
								    try
								    {
								    	// The market: scheme opens an installed store app. If no
								    	// activity handles it, ActivityNotFoundException sends the
								    	// user to the web store page for the same package name
								    	// instead.
								    	Application.getInstance().getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
								    }
								    catch (ActivityNotFoundException anfe)
								    {
								        Application.getInstance().getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
								    }
								    
								    // Runs after either launch attempt. If the web page also has
								    // no handler, the exception escapes the click handler before
								    // finish() is reached.
								    Application.getInstance().getActivity().finish();
								}
							});
						}
						else if(response.isRequireLogin())
						{
							// When login is required, only an alert with a no-op button is shown.
							// The caller's listener is not called, so a screen waiting on the
							// reply gets no callback.
							Application.getInstance().alert("alert_require_login", "alert_button_ok", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
								}
							});
						}
						else if(response.getStatusId() == SERVER_ERROR)
						{
							// SERVER_ERROR and BAD_REQUEST are compared against the raw status id.
							// The constants come from IWebServiceConnector.
							Application.getInstance().alertError("alert_server_error", "alert_button_ok");
						}
						else if(response.getStatusId() == BAD_REQUEST)
						{
							// For a bad request, each entry of the optional "Errors" array goes on
							// its own line. For example, ["email","password"] becomes
							// "Parameters:\nemail\npassword" in the alert.
							StringBuilder parameters = new StringBuilder();
							// root cannot be null here: reaching this branch means the parse above
							// succeeded.
							if(!root.isNull("Errors"))
							{
								JSONArray errors = root.getJSONArray("Errors");
								for(int i=0;i<errors.length();i++)
								{
									String message = errors.getString(i);
									parameters.append("\n" + message);
								}
							}
							
							// This alert goes through the owning activity with a literal "OK"
							// button, unlike the other branches, which pass text keys to
							// Application.
							activity.alert(Application.getInstance().getText("alert_header"), "Parameters:" + parameters.toString(), "OK");
						}
						else if(dataObject!=null)
						{
							// A parser or listener exception is logged with every stack frame and
							// shown as an unhandled-message alert. The return then skips the
							// "done" log. A missing required key in any parser below ends up here.
							try
							{
								// The parser stored by the most recent public call decides the
								// result type, for example ShoppingCartResponse or a Vector of
								// AddressData, so the listener must cast to match the call it
								// made.
								Object data = parseListener.onParseData(dataObject);
								if (currentListener != null)
									currentListener.onResponse(response, data);
								
								Application.getInstance().writeLog("done1");
							}
							catch (Exception e)
							{
								reportError(e, null);
								Application.getInstance().alertUnhandledMessage(e);
								Application.getInstance().writeLog("Exception name: " + e.getClass().getName());
								Application.getInstance().writeLog("Exception: " + e.getMessage());
								for (int i = 0; i < e.getStackTrace().length; i++)
								{
									StackTraceElement stack = e.getStackTrace()[i];
									Application.getInstance().writeLog("Stack Trace: " + stack.toString());
								}
								// Returns early so that a failed parse is not reported as
								// finished. It is also the only path inside this block that writes
								// no "done" log.
								return;
							}
						}
						else
						{
							// Success with no "Data": the listener still gets the response, with
							// null data. The parsers that always return null also give null data,
							// so callers cannot tell the two apart.
							if(currentListener!=null)
								currentListener.onResponse(response, null);
							Application.getInstance().writeLog("done2");
						}
					}
				}
				catch(Exception e)
				{
					// Catches anything thrown outside the inner handlers, such as a malformed
					// "Errors" array. It shows the exception class and message in an alert.
					reportError(e, null);
					activity.alert(Application.getInstance().getText("alert_header"), "ERROR in flow: " + e.getMessage() + " " + e.getClass().getName(), "OK");
				}
			}
			
			@Override
			public void onError(Exception e)
			{
				// As in onSuccess, a failure after the screen closed is only logged, with no alert
				// or retry.
				if(activity.activityDestroyed())
				{
					Application.getInstance().writeLog("Error but activity was destroyed");
					return;
				}
				
				Application.getInstance().writeLog("==============onErrror=============");
				Application.getInstance().writeLog("Exception: " + e.getClass().getName() + " " + e.getMessage());
				
				// Progress is hidden before the dialog. Retry shows it again, because retry()
				// itself does not.
				hideProgress();
				reportError(e, null);
				// This is an exact class check, so subclasses of FileNotFoundException take the
				// retry branch. Not-found ends the owning activity once the user acknowledges the
				// alert.
				if(e.getClass() == FileNotFoundException.class)
				{
					// Report Error Not Found
					Application.getInstance().alert("alert_error_not_found", "alert_button_ok", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							activity.finish();
						}
					});
				}
				else
				{
					// Every other failure offers a retry. Each press resends the same request, and
					// a repeated failure brings this dialog back.
					Application.getInstance().alert("alert_error_connection", "alert_button_retry", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							showProgress();
							retry();
						}
					});
				}
			}
		};
	}
	
	/**
	 * Resends the last request without going through execute(). Its URL already holds the server
	 * prefix and its parameters already hold requestId, uid, token and device-screen. Running it
	 * through execute() again would prefix the URL twice and add a second set of those parameters.
	 */
	private void retry()
	{
		Application.getInstance().writeLog("==============RETRY=============");
		// A new request object is filled from the old one instead of restarting the old one. Only
		// url, parameters and listener are copied.
		HttpInterface h = new HttpInterface();
		h.url =currentRequest.url;
		h.parameters = currentRequest.parameters;
		h.listener = mainListener;
		currentRequest = h;
		// Unlike execute(), this starts the request with plain execute() even on newer SDKs, so a
		// retry runs on the default executor.
		currentRequest.execute();
		
		Application.getInstance().writeLog("==============EXECUTING=============");
	}
	
	/**
	 * Completes a request and starts it. For example, with requestId 2, UID "abc" and parameters
	 * "id=5", the URL becomes server URL + "ProductDetail.ashx" and the parameters become
	 * "requestId=3&uid=abc&id=5&token=<token>&device-screen=<level>". Must be called once per
	 * request object.
	 */
	private void execute(HttpInterface currentRequest)
	{
		showProgress();
		
		// The counter rises before the parameters are built, so each call's request carries its
		// own new value.
		requestId++;
		// Callers set only the endpoint name. The server base is prefixed here, once.
		currentRequest.url = Application.getServerURL() + currentRequest.url;
		// Null or empty parameters get only the common prefix. This avoids a stray "&" between uid
		// and the caller's part.
		if(currentRequest.parameters==null || currentRequest.parameters.length()==0)
			currentRequest.parameters = "requestId=" + requestId + "&uid=" + UID;
		else
			currentRequest.parameters = "requestId=" + requestId + "&uid=" + UID + "&" + currentRequest.parameters;
		
		// Token and screen level are read when the request is sent, so a token set by an earlier
		// initialize or login reply is used from the next call on.
		currentRequest.parameters = currentRequest.parameters + "&token=" + Application.getInstance().getToken();
		currentRequest.parameters = currentRequest.parameters + "&device-screen=" + Application.getInstance().getActivity().getResources().getInteger(R.integer.screen_level);
		
		// Rebuilding the listener here replaces the one the caller assigned. Every request in
		// flight gets a fresh listener that still reads the shared fields.
		createMainListener();
		currentRequest.listener = mainListener;
		
		Application.getInstance().writeLog("===========EXECUTING=" + currentRequest.url + "============");
		
		// From Honeycomb on, the request is started on the thread pool executor. Older versions
		// use plain execute().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			currentRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			currentRequest.execute();
	}
	
	/**
	 * When false, requests and replies neither show nor hide the progress dialog. It applies to
	 * every later request until changed.
	 */
	private boolean displayProgress = true;
	public void setDisplayProgress(boolean flag)
	{
		this.displayProgress = flag;
	}
	
	/**
	 * The owner must be a MainActivity while displayProgress is true. Any other BaseActivity
	 * causes a ClassCastException here and in hideProgress().
	 */
	private void showProgress()
	{
		if(displayProgress)
			((MainActivity) activity).showProgressDialog();
	}
	
	private void hideProgress()
	{
		if(displayProgress)
			((MainActivity) activity).hideProgressDialog();
	}
	
	/**
	 * Builds the session data shared by the initialize, register and login replies. Token,
	 * TotalCartItem, ProductCategories, Ask, Provinces, Customer, CustomerCategories and the
	 * MomBoy, MomGirl and AgeRange counts are required, and any missing one throws to the caller's
	 * error alert. Only the two addresses and PhoneNumber are optional.
	 */
	private InitializeResponse createInitializeResponse(JSONObject data) throws Exception
	{
		InitializeResponse response = new InitializeResponse();
	
		// This token is handed to the response. execute() adds the token it gets from Application
		// to each request.
		response.setToken(data.getString("Token"));
		response.setShoppingCartCount(data.getInt("TotalCartItem"));
		
		// Each category is added through the response with its id, name, icon URL and item count.
		// An empty array adds none.
		JSONArray jsonProductCategory = data.getJSONArray("ProductCategories");
		for(int i = 0; i < jsonProductCategory.length(); i++)
		{
			JSONObject jsonCategoryChild = jsonProductCategory.getJSONObject(i);
			int id = jsonCategoryChild.getInt("ID");
			String name = jsonCategoryChild.getString("Name");
			String iconUrl = jsonCategoryChild.getString("IconUrl");
			int count = jsonCategoryChild.getInt("Count");
			
			response.addProductCategory(id, name, iconUrl, count);
		}

		JSONArray jsonAsk = data.getJSONArray("Ask");
		Vector<AskData> asks = new Vector<AskData>();
		
		for(int i = 0; i < jsonAsk.length(); i++)
		{
			JSONObject jsonAskChild = jsonAsk.getJSONObject(i);
			AskData ask = new AskData();
			ask.setId(jsonAskChild.getInt("Id"));
			ask.setClassName(jsonAskChild.getString("ClassName"));
			asks.add(ask);
		}
		
		response.setAsks(asks);
		
		// Billing and shipping addresses are set only when present and not JSON null. A present
		// but incomplete address still sets null, because readCustomerAddress returns null on
		// failure.
		if(!data.isNull("BillingAddress"))
			response.setBillingAddress(readCustomerAddress(data.getJSONObject("BillingAddress")));
		if(!data.isNull("ShippingAddress"))
			response.setShippingAddress(readCustomerAddress(data.getJSONObject("ShippingAddress")));
		
		// Same Id/Name/Code layout as loadProvince's reply, but read from "Provinces" instead of
		// "DataArray".
		Vector<AddressData> provinces = new Vector<AddressData>();
		JSONArray ja = data.getJSONArray("Provinces");
		for(int i=0;i<ja.length();i++)
		{
			AddressData province = new AddressData();
			JSONObject jo = ja.getJSONObject(i);
			province.setId(jo.getInt("Id"));
			province.setName(jo.getString("Name"));
			province.setCode(jo.getString("Code"));
			provinces.add(province);
		}
		
		response.setProvince(provinces);
		
		// Personal Preference
		JSONObject jsonCustomer = data.getJSONObject("Customer");
		// FirstName, LastName, AgeRange, Status, Gender and Email on "Customer" are all required.
		UserPreference preference = new UserPreference();
		preference.setFirstName(jsonCustomer.getString("FirstName"));
		preference.setLastName(jsonCustomer.getString("LastName"));
		preference.setAgeRange(jsonCustomer.getInt("AgeRange"));
		preference.setStatus(jsonCustomer.getInt("Status"));
		preference.setGender(jsonCustomer.getInt("Gender"));
		preference.setEmail(jsonCustomer.getString("Email"));
		// The phone check uses has(), not isNull(), so a key that is present with a JSON null
		// value is still read.
		if(jsonCustomer.has("PhoneNumber"))
			preference.setPhone(jsonCustomer.getString("PhoneNumber"));
		
		// Category ids the customer chose, kept in server order as Integer values.
		JSONArray jsonCustomerCategories = data.getJSONArray("CustomerCategories");
		Vector<Integer> customerCategories = new Vector<Integer>();
		for(int i = 0; i < jsonCustomerCategories.length(); i++)
			customerCategories.add(jsonCustomerCategories.getInt(i));
		
		preference.setCategories(customerCategories);
		
		response.setPreference(preference);
		
		// The six counts are required ints, in the order read here.
		response.setMomBoyCount(data.getInt("MomBoyCount"));
		response.setMomGirlCount(data.getInt("MomGirlCount"));
		
		response.setAgeRange1Count(data.getInt("AgeRange1Count"));
		response.setAgeRange2Count(data.getInt("AgeRange2Count"));
		response.setAgeRange3Count(data.getInt("AgeRange3Count"));
		response.setAgeRange4Count(data.getInt("AgeRange4Count"));
		return response;
	}
	
	/**
	 * Must run before any other call, because it sets the uid that execute() sends with every
	 * request. The reply uses the same parser as register and login.
	 */
	@Override
	public void initialize(String version, String gcmRegisterId, OnWebServiceResponse listener)
	{
		Application.getInstance().writeLog("Call Initialize");
		
		// Device id source: the Wi-Fi connection's hardware address. If that is null or the fixed
		// placeholder, the Android secure id is used instead.
		WifiManager wifiMan = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
	    WifiInfo wifiInf = wifiMan.getConnectionInfo();
	    String macAddress = wifiInf.getMacAddress();
	    // Wi-Fi hides the address behind one fixed placeholder on current versions
	    if(macAddress==null || macAddress.equals("02:00:00:00:00:00"))
	    	macAddress = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	    // Both sources can be null, so the empty string is the last fallback and uid is never the
	    // text "null" after this call.
	    if(macAddress==null)
	    	macAddress = "";
	    // Stored before the request is sent, so execute() below already uses it.
	    UID = macAddress;
	    
	    Application.getInstance().writeLog(UID);
	    
		// The caller's version and registration id are sent as given, without
		// HttpInterface.encode, unlike the values in register and login.
		currentRequest = new HttpInterface();
		currentRequest.url = "Initialize.ashx";
		currentRequest.parameters = "os=2&version=" + version + "&gcmId=" + gcmRegisterId;
		currentRequest.listener = mainListener;
		currentListener = listener;
		
		// Parser for the initialize reply. It builds the shared InitializeResponse, so all three
		// session calls hand their listener the same type.
		parseListener = new OnParseData()
		{
			@Override
			public Object onParseData(JSONObject data) throws Exception
			{
				return createInitializeResponse(data);
			}
		};
		
		execute(currentRequest);
	}
	
	/**
	 * Reads a customer address object. Building, Number, Province, District, SubDistrict, Moo,
	 * Road and Soi are required, and the four text fields default to "" when missing or null. Any
	 * failure returns null instead of throwing, so callers and the responses they fill can hold a
	 * null address.
	 */
	private CustomerAddress readCustomerAddress(JSONObject jo)
	{
		try
		{
			CustomerAddress address = new CustomerAddress();
			address.setBuilding(jo.getString("Building"));
			address.setNumber(jo.getString("Number"));
			address.setProvince(jo.getInt("Province"));
			address.setDistrict(jo.getInt("District"));
			address.setSubDistrict(jo.getInt("SubDistrict"));
			address.setMoo(jo.getString("Moo"));
			address.setRoad(jo.getString("Road"));
			address.setSoi(jo.getString("Soi"));
			
			// Post code is kept as a string here, unlike the int post code in the sub-district
			// list.
			if(!jo.isNull("PostCode"))
				address.setPostCode(jo.getString("PostCode"));
			else
				address.setPostCode("");
			
			if(!jo.isNull("ProvinceText"))
				address.setProvinceText(jo.getString("ProvinceText"));
			else
				address.setProvinceText("");
			
			if(!jo.isNull("DistrictText"))
				address.setDistrictText(jo.getString("DistrictText"));
			else
				address.setDistrictText("");
			
			if(!jo.isNull("SubDistrictText"))
				address.setSubDistrictText(jo.getString("SubDistrictText"));
			else
				address.setSubDistrictText("");
			
			return address;
		}
		catch(Exception e)
		{
			// Only the exception class is logged. Which key was missing is not recorded.
			Application.getInstance().writeLog("Exception: " + e.getClass().getName() + " while reading customer address");
		}
		
		return null;
	}
	
	/**
	 * Sends the new account's details. Every user value is URL-encoded, and the reply is parsed as
	 * full session data like initialize and login.
	 */
	@Override
	public void register(String email, String pwd, String firstName, String lastName, String birthDate, OnWebServiceResponse listener)
	{
		currentRequest = new HttpInterface();
		currentRequest.url = "Register.ashx";
		// Parameter names are dob, firstName and lastName. birthDate is sent as the caller
		// formatted it.
		currentRequest.parameters = "email=" + HttpInterface.encode(email) +"&password=" + HttpInterface.encode(pwd)+"&dob=" + HttpInterface.encode(birthDate) + "&firstName=" + HttpInterface.encode(firstName) + "&lastName=" + HttpInterface.encode(lastName);
		currentRequest.listener = mainListener;
		currentListener = listener;
		
		parseListener = new OnParseData()
		{
			@Override
			public Object onParseData(JSONObject data) throws Exception
			{
				return createInitializeResponse(data);
			}
		};
		
		execute(currentRequest);
	}

	/**
	 * Confirms a registration with the given code. The reply carries no fields the app reads, so
	 * an empty CompleteRegisterResponse is returned whenever "Data" is present.
	 */
	@Override
	public void completeRegister(String regCode, OnWebServiceResponse listener)
	{
		currentRequest = new HttpInterface();
		currentRequest.url = "CompleteRegister.ashx";
		// regCode is appended without encoding, so characters such as & or = would split it into
		// more parameters.
		currentRequest.parameters = "RegCode=" + regCode;
		currentRequest.listener = mainListener;
		currentListener = listener;
		
		// This parser ignores data and cannot throw, so only a missing "Data" yields null.
		parseListener = new OnParseData()
		{
			@Override
			public Object onParseData(JSONObject data)
			{
				return new CompleteRegisterResponse();
			}
		};
		
		execute(currentRequest);
	}
	
	/**
	 * Email and password are URL-encoded. On success the reply gives the same session data as
	 * initialize, including a new token.
	 */
	@Override
	public void login(String email, String password, OnWebServiceResponse listener)
	{
		currentRequest = new HttpInterface();
		currentRequest.url = "Login.ashx";
		currentRequest.parameters = "email=" + HttpInterface.encode(email) + "&password=" + HttpInterface.encode(password);
		currentRequest.listener = mainListener;
		currentListener = listener;
		
		parseListener = new OnParseData()
		{
			@Override
			public Object onParseData(JSONObject data) throws Exception
			{
				return createInitializeResponse(data);
			}
		};
		
		execute(currentRequest);
	}

	/**
	 * Adds one unit of a product by id. The reply carries the new cart total and discount.
	 */
	@Override
	public void addCart(int productID, OnWebServiceResponse listener)
	{
		currentRequest = new HttpInterface();
		currentRequest.url = "AddCart.ashx";
		// No amount is sent. Only the product id goes to the server.
		currentRequest.parameters = "id=" + productID;
		currentRequest.listener = mainListener;
		currentListener = listener;
		
		parseListener = new OnParseData()
		{
			@Override
			public Object onParseData(JSONObject data) throws Exception
			{
				AddCartResponse response = new AddCartResponse();
				
				response.setShoppingCartCount(data.getInt("TotalCartItem"));
				// Discount is parsed from its string form into an exact BigDecimal. When it is
				// missing or null, ZERO is used, so the response never holds null.
				if(!data.isNull("Discount"))
					response.setDiscount(new BigDecimal(data.getString("Discount")));
				else
					response.setDiscount(BigDecimal.ZERO);

				return response;
			}
		};
		
		execute(currentRequest);
	}
	
	/**
	 * Sets the cart amount for one product. The reply is parsed exactly like addCart, giving the
	 * cart total and discount.
	 */
	@Override
	public void updateShoppingCart(int productId, int amount, OnWebServiceResponse listener)
	{
		currentRequest = new HttpInterface();
		currentRequest.url = "UpdateShoppingCart.ashx";
		currentRequest.parameters = "productId=" + productId + "&amount=" + amount;
		currentRequest.listener = mainListener;
		currentListener = listener;
		
		parseListener = new OnParseData()
		{
			@Override
			public Object onParseData(JSONObject data) throws Exception
			{
				AddCartResponse response = new AddCartResponse();
				
				response.setShoppingCartCount(data.getInt("TotalCartItem"));
				if(!data.isNull("Discount"))
					response.setDiscount(new BigDecimal(data.getString("Discount")));
				else
					response.setDiscount(BigDecimal.ZERO);

				return response;
			}
		};
		
		execute(currentRequest);
	}
	
	/**
	 * Removes a product from the cart through its own endpoint. The reply has the same total and
	 * discount layout as addCart.
	 */
	@Override
	public void deleteShoppingCart(int productId, OnWebServiceResponse listener)
	{
		currentRequest = new HttpInterface();
		currentRequest.url = "DeleteShoppingCart.ashx";
		// Besides the product id, an explicit amount of 0 is sent.
		currentRequest.parameters = "productId=" + productId + "&amount=0";
		currentRequest.listener = mainListener;
		currentListener = listener;
		
		parseListener = new OnParseData()
		{
			@Override
			public Object onParseData(JSONObject data) throws Exception
			{
				AddCartResponse response = new AddCartResponse();
				
				response.setShoppingCartCount(data.getInt("TotalCartItem"));
				if(!data.isNull("Discount"))
					response.setDiscount(new BigDecimal(data.getString("Discount")));
				else
					response.setDiscount(BigDecimal.ZERO);

				return response;
			}
		};
		
		execute(currentRequest);
	}
	
	/**
	 * Fetches every cart line plus the cart-wide discount. No parameters beyond those execute()
	 * adds are sent.
	 */
	@Override
	public void loadShoppingCart(OnWebServiceResponse listener)
	{
		currentRequest = new HttpInterface();
		currentRequest.url = "LoadShoppingCart.ashx";
		// An empty string makes execute() build the parameters from the common prefix alone.
		currentRequest.parameters = "";
		currentRequest.listener = mainListener;
		currentListener = listener;
		
		parseListener = new OnParseData()
		{
			@Override
			public Object onParseData(JSONObject data) throws Exception
			{
				ShoppingCartResponse response = new ShoppingCartResponse();
				JSONArray carts = data.getJSONArray("Products");
				for(int i = 0; i < carts.length(); i++)
				{
					JSONObject cart = carts.getJSONObject(i);
					ShoppingCartItem item = new ShoppingCartItem();
					
					item.setProductId(cart.getInt("ID"));
					item.setProductName(cart.getString("Name"));
					item.setProductTitle(cart.getString("Title"));
					item.setProductDetail(cart.getString("Detail"));
					item.setProductPrice(new BigDecimal(cart.getString("Price")));
					item.setAmount(cart.getInt("Amount"));
					item.setProductDisplayPrice(cart.getString("DisplayPrice"));
					
					// Only the first picture is kept. An empty "Pictures" array throws, so the
					// whole cart reply fails and the caller gets no callback.
					JSONArray pictureUrlArray = cart.getJSONArray("Pictures");
					item.setPictureUrl(pictureUrlArray.getString(0));
					
					response.addShoppingCartItem(item);
				}
				
				// A missing discount becomes ZERO, matching the cart-change calls.
				if(!data.isNull("Discount"))
					response.setDiscount(new BigDecimal(data.getString("Discount")));
				else
					response.setDiscount(BigDecimal.ZERO);
				
				return response;
			}
		};
		
		execute(currentRequest);
	}
	
	/**
	 * Loads one product's full detail by id. Options and Available are optional, and the rest,
	 * including every picture URL, is required.
	 */
	@Override
	public void loadProduct(int productId, OnWebServiceResponse listener)
	{
		currentRequest = new HttpInterface();
		currentRequest.url = "ProductDetail.ashx";
		currentRequest.parameters = "id=" + productId;
		currentRequest.listener = mainListener;
		currentListener = listener;

		parseListener = new OnParseData()
		{
			@Override
			public Object onParseData(JSONObject data) throws Exception
			{
				ProductResponse response = new ProductResponse();
				
				Product product = new Product();
				product.setId(data.getInt("ID"));
				product.setName(data.getString("Name"));
				product.setTitle(data.getString("Title"));
				product.setDescription(data.getString("Detail"));
				product.setWish(data.getBoolean("Wish"));
				
				// Prices arrive as strings and become BigDecimal. Any non-numeric string throws
				// NumberFormatException and fails the reply.
				String displayPrice = data.getString("DisplayPrice");
				String price = data.getString("Price");
				JSONArray ja = data.getJSONArray("Pictures");
				
				product.setDisplayPrice(new BigDecimal(displayPrice));
				product.setPrice(new BigDecimal(price));
				product.setDepth(data.getString("Depth"));
				product.setWidth(data.getString("Width"));
				product.setHeight(data.getString("Height"));
				product.setWarranty(data.getString("Warranty"));
				product.setRemark(data.getString("Remark"));
				product.setWeight(data.getString("Weight"));
				product.setUnitSize(data.getString("UnitSize"));
				
				String[] pictures = new String[ja.length()];
				for(int i=0;i<pictures.length;i++)
					pictures[i] = ja.getString(i);
				
				product.setPictures(pictures);
				
				// When "Options" is missing or null, setOptions is not called and the product
				// keeps whatever default Product gives it.
				if(!data.isNull("Options"))
				{
					product.setOptions(loadProductOption(data.getJSONArray("Options")));
				}
				
				// Availability is set only when present. Otherwise Product's own default applies.
				if(!data.isNull("Available"))
				{
					product.setAvailable(data.getBoolean("Available"));
				}
				
				response.setProduct(product);
				
				return response;
			}
		};
		execute(currentRequest);
	}
	
	/**
	 * Reads a tree of options recursively. Each level is a Text and ProductID pair with optional
	 * child "Options". A leaf gets an empty vector instead of null, so callers can walk children
	 * without null checks. Nesting depth is limited only by the reply.
	 */
	private Vector<ProductOption> loadProductOption(JSONArray options) throws Exception
	{
		Vector<ProductOption> mainOptions = new Vector<ProductOption>();
		for(int i=0;i<options.length();i++)
		{
			JSONObject option = options.getJSONObject(i);
			ProductOption mainOption = new ProductOption();
			mainOption.setText(option.getString("Text"));
			mainOption.setProductId(option.getInt("ProductID"));
			
			// For example [{"Text":"Red","ProductID":7,"Options":[{"Text":"L","ProductID":9}]}]
			// gives one option "Red" with one child "L", whose own list is empty.
			if(!option.isNull("Options"))
			{
				JSONArray childOptions = option.getJSONArray("Options");
				mainOption.setOptions(loadProductOption(childOptions));
			}
			else
			{
				mainOption.setOptions(new Vector<ProductOption>());
			}
			
			mainOptions.add(mainOption);
		}
		
		return mainOptions;
	}

	/**
	 * Searches products by keyword, with optional category and special filters. The reply's
	 * "DataArray" becomes a list of products holding the summary fields read below.
	 */
	@Override
	public void searchProducts(String search, int category, int special, OnWebServiceResponse listener)
	{
		currentRequest = new HttpInterface();
		currentRequest.url = "SearchProduct.ashx";
		currentRequest.parameters = "keyword=" + HttpInterface.encode(search);
		// Zero means no filter, so the parameter is left out. For example, "tv" with category 3
		// and special 0 sends "keyword=tv&category=3".
		if(category!=0)
			currentRequest.parameters += "&category=" + category;
		
		// Special is treated the same way, so a real filter value of 0 cannot be sent.
		if(special!=0)
			currentRequest.parameters += "&special=" + special;
		
		currentRequest.listener = mainListener;
		currentListener = listener;
		
		// Search results carry BrandID and Status, which loadProduct does not read, but no size,
		// warranty, option or wish fields.
		parseListener = new OnParseData()
		{
			@Override
			public Object onParseData(JSONObject data) throws Exception
			{
				SearchProductResponse response = new SearchProductResponse();
				JSONArray dataArray = data.getJSONArray("DataArray");
				ArrayList<Product> products = new ArrayList<Product>();
				for(int i=0;i<dataArray.length();i++)
				{
					JSONObject eachProduct = dataArray.getJSONObject(i);
					Product product = new Product();
					product.setId(eachProduct.getInt("ID"));
					product.setName(eachProduct.getString("Name"));
					product.setDescription(eachProduct.getString("Detail"));
					product.setDisplayPrice(new BigDecimal(eachProduct.getString("DisplayPrice")));
					product.setPrice(new BigDecimal(eachProduct.getString("Price")));
					product.setBrand(eachProduct.getInt("BrandID"));
					product.setTitle(eachProduct.getString("Title"));
					product.setStatus(eachProduct.getInt("Status"));
					
					JSONArray picturesObject = eachProduct.getJSONArray("Pictures");
					String[] pictures = new String[picturesObject.length()];
					for(int j=0;j<pictures.length;j++)
					{
						pictures[j] = picturesObject.getString(j);
					}
					
					product.setPictures(pictures);
					products.add(product);
				}
				response.setProducts(products);
				
				return response;
			}
		};
		
		execute(currentRequest);
	}

	/**
	 * Sends the preference as built by UserPreference.toParameters(). On success the listener gets
	 * an empty UpdateUserPreferenceResponse.
	 */
	@Override
	public void updateUserPreference(UserPreference preference, OnWebServiceResponse listener)
	{
		currentRequest = new HttpInterface();
		currentRequest.url = "UpdatePreference.ashx";
		// The string is used as is. Any encoding is left to UserPreference.
		currentRequest.parameters = preference.toParameters();
		currentRequest.listener = mainListener;
		currentListener = listener;

		parseListener = new OnParseData()
		{
			@Override
			public Object onParseData(JSONObject data) throws Exception
			{
				return new UpdateUserPreferenceResponse();
			}
		};

		execute(currentRequest);
	}

	/**
	 * Loads the home screen: a list of shelves, each a list of items, plus one banner row. Both
	 * lists are created and handed to the response before they are filled.
	 */
	@Override
	public void loadHomeData(OnWebServiceResponse listener)
	{
		currentRequest = new HttpInterface();
		currentRequest.url = "LoadHomeData.ashx";
		currentRequest.parameters = "";
		currentRequest.listener = mainListener;
		currentListener = listener;
		
		parseListener = new OnParseData()
		{
			@Override
			public Object onParseData(JSONObject data) throws Exception
			{
				HomeDataResponse response = new HomeDataResponse();
				ArrayList<ArrayList<ShelfItem>> shelves = new ArrayList<ArrayList<ShelfItem>>();
				ArrayList<ShelfItem> banners = new ArrayList<ShelfItem>();
				response.setShelves(shelves);
				response.setBanners(banners);
				
				// Each entry of "Shelves" is an object whose "Shelf" array holds the items. Shelf
				// order and item order are kept.
				JSONArray jsonShelves = data.getJSONArray("Shelves");
				for(int i=0;i<jsonShelves.length();i++)
				{
					ArrayList<ShelfItem> shelf = new ArrayList<ShelfItem>();
					// Action, ID, Price, DisplayPrice and IconUrl are required on each shelf item,
					// and Name is optional.
					JSONArray jsonShelf = jsonShelves.getJSONObject(i).getJSONArray("Shelf");
					for(int j=0;j<jsonShelf.length();j++)
					{
						ShelfItem item = new ShelfItem();
						JSONObject jsonItem = jsonShelf.getJSONObject(j);
						item.setActionType(jsonItem.getInt("Action"));

						int id = jsonItem.getInt("ID");
						item.setId(id);
						
						String price = jsonItem.getString("Price");
						String displayPrice = jsonItem.getString("DisplayPrice");
						item.setPrice(new BigDecimal(price));
						item.setDisplayPrice(new BigDecimal(displayPrice));
						
						if(item.getActionType()==2)
						{
						}
						else if(item.getActionType()==1)
						{
						}
						
						// A missing or null name leaves the item's name unset rather than "".
						if(!jsonItem.isNull("Name"))
							item.setName(jsonItem.getString("Name"));
						item.setIconUrl(jsonItem.getString("IconUrl"));
						shelf.add(item);
					}
					shelves.add(shelf);
				}
				
				// Banners is a single object whose "Shelf" array holds the items. Banner items
				// read no prices or names.
				JSONObject jsonBanner = data.getJSONObject("Banners");
				
				JSONArray jsonBannerShelf = jsonBanner.getJSONArray("Shelf");
				for(int i=0;i<jsonBannerShelf.length();i++)
				{
					JSONObject jsonBannerChild = jsonBannerShelf.getJSONObject(i);
					ShelfItem item = new ShelfItem();
					item.setId(jsonBannerChild.getInt("ID"));
					item.setActionType(jsonBannerChild.getInt("Action"));
					item.setIconUrl(jsonBannerChild.getString("IconUrl"));
					// Parameters is optional. Null leaves the item's parameters unset.
					if(!jsonBannerChild.isNull("Parameters"))
						item.setParameters(jsonBannerChild.getString("Parameters"));
					banners.add(item);
				}
				
				return response;
			}
		};
		
		execute(currentRequest);
	}

	/**
	 * Loads every province. The result is a bare Vector of AddressData rather than a response
	 * object, so the listener casts to that.
	 */
	@Override
	public void loadProvince(OnWebServiceResponse listener)
	{
		currentRequest = new HttpInterface();
		currentRequest.url = "LoadProvince.ashx";
		currentRequest.parameters = "";
		currentRequest.listener = mainListener;
		currentListener = listener;
		
		parseListener = new OnParseData()
		{
			@Override
			public Object onParseData(JSONObject data) throws Exception
			{
				// Id, Name and Code are required on each entry, as in the session reply's province
				// list.
				Vector<AddressData> provinces = new Vector<AddressData>();
				JSONArray ja = data.getJSONArray("DataArray");
				for(int i=0;i<ja.length();i++)
				{
					AddressData province = new AddressData();
					JSONObject jo = ja.getJSONObject(i);
					province.setId(jo.getInt("Id"));
					province.setName(jo.getString("Name"));
					province.setCode(jo.getString("Code"));
					provinces.add(province);
				}
				
				return provinces;
			}
		};
		
		execute(currentRequest);
	}

	/**
	 * Loads the districts of one province id. The result is a bare Vector of AddressData with the
	 * same layout as provinces.
	 */
	@Override
	public void loadDistrict(int provinceId, OnWebServiceResponse listener)
	{
		currentRequest = new HttpInterface();
		currentRequest.url = "LoadDistrict.ashx";
		currentRequest.parameters = "id=" + provinceId;
		currentRequest.listener = mainListener;
		currentListener = listener;
		
		parseListener = new OnParseData()
		{
			@Override
			public Object onParseData(JSONObject data) throws Exception
			{
				Vector<AddressData> districts = new Vector<AddressData>();
				JSONArray ja = data.getJSONArray("DataArray");
				for(int i=0;i<ja.length();i++)
				{
					AddressData district = new AddressData();
					JSONObject jo = ja.getJSONObject(i);
					district.setId(jo.getInt("Id"));
					district.setName(jo.getString("Name"));
					district.setCode(jo.getString("Code"));
					districts.add(district);
				}
				
				return districts;
			}
		};
		
		execute(currentRequest);
	}

	/**
	 * Loads the sub-districts of one district id. The vector is typed AddressData but holds
	 * SubDistrictData, which also carries a post code.
	 */
	@Override
	public void loadSubDistrict(int districtId, OnWebServiceResponse listener)
	{
		currentRequest = new HttpInterface();
		currentRequest.url = "LoadSubdistrict.ashx";
		currentRequest.parameters = "id=" + districtId;
		currentRequest.listener = mainListener;
		currentListener = listener;
		
		parseListener = new OnParseData()
		{
			@Override
			public Object onParseData(JSONObject data) throws Exception
			{
				// Callers must cast entries to SubDistrictData to read the post code.
				Vector<AddressData> subDistricts = new Vector<AddressData>();
				JSONArray ja = data.getJSONArray("DataArray");
				for(int i=0;i<ja.length();i++)
				{
					SubDistrictData subDistrict = new SubDistrictData();
					JSONObject jo = ja.getJSONObject(i);
					subDistrict.setId(jo.getInt("Id"));
					subDistrict.setName(jo.getString("Name"));
					subDistrict.setCode(jo.getString("Code"));
					
					// A missing or null post code becomes 0. This differs from CustomerAddress,
					// which uses an empty string.
					if(!jo.isNull("PostCode"))
						subDistrict.setPostCode(jo.getInt("PostCode"));
					else
						subDistrict.setPostCode(0);
					
					subDistricts.add(subDistrict);
				}
				
				return subDistricts;
			}
		};
		
		execute(currentRequest);
	}

	@Override
	public void reportError(Exception e, OnWebServiceResponse listener)
	{
	}

	/**
	 * Saves an address in the given mode. The parameters are the address's toString() followed by
	 * "&type=" and the mode. The parser returns null, so the listener gets null data whether or
	 * not the reply has "Data".
	 */
	@Override
	public void updateCustomerAddress(int mode, CustomerAddress customerAddress, OnWebServiceResponse listener)
	{
		currentRequest = new HttpInterface();
		currentRequest.url = "UpdateCustomerAddress.ashx";
		// CustomerAddress.toString() must produce form-encoded pairs, because it becomes the start
		// of the parameter string.
		currentRequest.parameters = customerAddress.toString() + "&type=" + mode;
		currentRequest.listener = mainListener;
		currentListener = listener;

		parseListener = new OnParseData()
		{
			@Override
			public Object onParseData(JSONObject data) throws Exception
			{
				return null;
			}
		};
		
		execute(currentRequest);
	}

	@Override
	public void shoppingCartConfirm(OnWebServiceResponse listener)
	{
	}

	/**
	 * Saves name, age range, gender and email. Names and email are URL-encoded. The listener
	 * always gets null data on success.
	 */
	@Override
	public void updatePersonalInfo(String firstName, String lastName, int ageRange, int gender, String email, OnWebServiceResponse listener)
	{
		currentRequest = new HttpInterface();
		currentRequest.url = "UpdatePersonalInfo.ashx";
		// Parameters are firstName, lastName, ageRange, gender and email, in that order.
		currentRequest.parameters = "firstName=" + HttpInterface.encode(firstName) + "&lastName=" + HttpInterface.encode(lastName) + "&ageRange=" + ageRange + "&gender=" + gender + "&email=" + HttpInterface.encode(email);
		currentRequest.listener = mainListener;
		currentListener = listener;
		
		parseListener = new OnParseData()
		{
			@Override
			public Object onParseData(JSONObject data) throws Exception
			{
				return null;
			}
		};
		
		execute(currentRequest);
	}

	/**
	 * Sends only the product id to the wish-list endpoint. The parser returns null, so the
	 * listener learns only the status.
	 */
	@Override
	public void updateWishListItem(int productId, OnWebServiceResponse listener)
	{
		currentRequest = new HttpInterface();
		currentRequest.url = "UpdateWishList.ashx";
		currentRequest.parameters = "id=" + productId;
		currentRequest.listener = mainListener;
		currentListener = listener;
		
		parseListener = new OnParseData()
		{
			@Override
			public Object onParseData(JSONObject data) throws Exception
			{
				return null;
			}
		};
		
		execute(currentRequest);
	}

	/**
	 * Loads the wish list as ShoppingCartItem entries. ID, Name, Title, Detail, Price and the
	 * first picture are read, but no amount or display price.
	 */
	@Override
	public void loadWishList(OnWebServiceResponse listener)
	{
		currentRequest = new HttpInterface();
		currentRequest.url = "LoadWishList.ashx";
		currentRequest.parameters = "";
		currentRequest.listener = mainListener;
		currentListener = listener;
		
		parseListener = new OnParseData()
		{
			@Override
			public Object onParseData(JSONObject data) throws Exception
			{
				WishListResponse response = new WishListResponse();
				// An empty "Pictures" array on any entry throws and fails the whole list, as in
				// the cart.
				JSONArray carts = data.getJSONArray("WishList");
				for(int i = 0; i < carts.length(); i++)
				{
					JSONObject cart = carts.getJSONObject(i);
					ShoppingCartItem item = new ShoppingCartItem();
					
					item.setProductId(cart.getInt("ID"));
					item.setProductName(cart.getString("Name"));
					item.setProductTitle(cart.getString("Title"));
					item.setProductDetail(cart.getString("Detail"));
					item.setProductPrice(new BigDecimal(cart.getString("Price")));
					
					JSONArray pictureUrlArray = cart.getJSONArray("Pictures");
					item.setPictureUrl(pictureUrlArray.getString(0));
					
					response.addShoppingCartItem(item);
				}
				
				return response;
			}
		};
		
		execute(currentRequest);
	}

	/**
	 * Loads the order history from "DataArray". Each order's shipping address goes through
	 * readCustomerAddress, so one bad address gives that order a null address instead of failing
	 * the list.
	 */
	@Override
	public void loadOrderList(OnWebServiceResponse listener)
	{
		currentRequest = new HttpInterface();
		currentRequest.url = "LoadOrderList.ashx";
		currentRequest.parameters = "";
		currentRequest.listener = mainListener;
		currentListener = listener;
		
		parseListener = new OnParseData()
		{
			@Override
			public Object onParseData(JSONObject data) throws Exception
			{
				OrderHistoryResponse response = new OrderHistoryResponse();
				Vector<OrderData> orders = new Vector<OrderData>();
				JSONArray jsonOrders = data.getJSONArray("DataArray");
				for(int i=0;i<jsonOrders.length();i++)
				{
					JSONObject jsonEachOrder = jsonOrders.getJSONObject(i);
					OrderData item = new OrderData();
					// The order id is read as a long, matching the long that loadOrderDetail
					// takes.
					item.setId(jsonEachOrder.getLong("Id"));
					item.setSoCode(jsonEachOrder.getString("SOCode"));
					item.setOrderDate(jsonEachOrder.getString("OrderDate"));
					item.setAmount(jsonEachOrder.getInt("Amount"));
					item.setPrice(new BigDecimal(jsonEachOrder.getString("Price")));
					item.setStatus(jsonEachOrder.getInt("Status"));
					item.setStatusText(jsonEachOrder.getString("StatusText"));
					item.setStatusColor(jsonEachOrder.getInt("StatusColor"));
					// "ShippingAddress" itself must be a present object. Only its inner fields
					// fall back through readCustomerAddress.
					item.setAddress(readCustomerAddress(jsonEachOrder.getJSONObject("ShippingAddress")));
					orders.add(item);
				}
				
				response.setOrders(orders);
				return response;
			}
		};
		
		execute(currentRequest);
	}

	/**
	 * Loads one order by id with its header fields, which use the same keys as the history list,
	 * and its items. Each item pairs its nested "Product" with the order line's own price, amount
	 * and status.
	 */
	@Override
	public void loadOrderDetail(long orderId, OnWebServiceResponse listener)
	{
		currentRequest = new HttpInterface();
		currentRequest.url = "LoadOrder.ashx";
		currentRequest.parameters = "id=" + orderId;
		currentRequest.listener = mainListener;
		currentListener = listener;
		
		parseListener = new OnParseData()
		{
			@Override
			public Object onParseData(JSONObject data) throws Exception
			{
				OrderDetailResponse response = new OrderDetailResponse();
				OrderData item = new OrderData();
				item.setId(data.getLong("Id"));
				item.setSoCode(data.getString("SOCode"));
				item.setOrderDate(data.getString("OrderDate"));
				item.setAmount(data.getInt("Amount"));
				item.setPrice(new BigDecimal(data.getString("Price")));
				item.setStatus(data.getInt("Status"));
				item.setStatusText(data.getString("StatusText"));
				item.setStatusColor(data.getInt("StatusColor"));
				item.setAddress(readCustomerAddress(data.getJSONObject("ShippingAddress")));
				
				JSONArray jsonItems = data.getJSONArray("Items");
				Vector<OrderItem> items = new Vector<OrderItem>(); 
				for(int i=0;i<jsonItems.length();i++)
				{
					JSONObject jsonItem = jsonItems.getJSONObject(i);
					JSONObject jsonProduct = jsonItem.getJSONObject("Product");
					OrderItem eachItem = new OrderItem();
					eachItem.setId(jsonProduct.getInt("ID"));
					eachItem.setName(jsonProduct.getString("Name"));
					eachItem.setTitle(jsonProduct.getString("Title"));
					eachItem.setDescription(jsonProduct.getString("Detail"));
					
					String displayPrice = jsonProduct.getString("DisplayPrice");
					// Price comes from the order line while DisplayPrice comes from the nested
					// product, so the item records what was charged next to the product's listed
					// price.
					String price = jsonItem.getString("Price");
					JSONArray jsonPicture = jsonProduct.getJSONArray("Pictures");
					
					eachItem.setDisplayPrice(new BigDecimal(displayPrice));
					eachItem.setPrice(new BigDecimal(price));
					eachItem.setAmount(jsonItem.getInt("Amount"));
					eachItem.setStatus(jsonItem.getInt("Status"));
					
					String[] pictures = new String[jsonPicture.length()];
					for(int j=0;j<pictures.length;j++)
						pictures[j] = jsonPicture.getString(j);
					
					eachItem.setPictures(pictures);
					items.add(eachItem);
				}
				
				item.setItems(items);
				
				response.setOrder(item);
				return response;
			}
		};
		
		execute(currentRequest);
	}

	/**
	 * Places a cash-on-delivery order at the amount the user confirmed, with an optional coupon.
	 * The reply may list products with their remaining stock, and an empty list is returned when
	 * it does not.
	 */
	@Override
	public void orderCOD(BigDecimal confirmPrice, String couponCode, OnWebServiceResponse listener)
	{
		currentRequest = new HttpInterface();
		currentRequest.url = "OrderCOD.ashx";
		// toPlainString() keeps the price out of exponent form. For example, a BigDecimal of 1E+3
		// is sent as "1000". The coupon code is encoded.
		currentRequest.parameters = "confirmPrice=" + confirmPrice.toPlainString() + "&couponCode=" + HttpInterface.encode(couponCode);
		currentRequest.listener = mainListener;
		currentListener = listener;

		parseListener = new OnParseData()
		{
			@Override
			public Object onParseData(JSONObject data) throws Exception
			{
				OrderResponse response = new OrderResponse();
				response.setOrderResults(new Vector<OrderResult>());
				// has() is used here, so an absent "DataArray" gives an empty result list, but a
				// JSON null value would throw.
				if(data.has("DataArray"))
				{
					JSONArray jsonResult = data.getJSONArray("DataArray");
					for(int i=0;i<jsonResult.length();i++)
					{
						JSONObject jsonRemain = jsonResult.getJSONObject(i);
						OrderResult result = new OrderResult();
						result.setProductName(jsonRemain.getString("ProductName"));
						result.setRemain(jsonRemain.getInt("Remain"));
						response.getOrderResults().add(result);
					}
				}
				
				return response;
			}
		};

		execute(currentRequest);
	}
	
	/**
	 * Places an order paid with a card token, using the same confirmed price and coupon as
	 * orderCOD. The reply is parsed identically, with optional per-product remaining stock.
	 */
	@Override
	public void orderOmise(BigDecimal confirmPrice, String couponCode, String omiseToken, OnWebServiceResponse listener)
	{
		currentRequest = new HttpInterface();
		currentRequest.url = "OrderOmise.ashx";
		// The payment token is appended without encoding, unlike the coupon code.
		currentRequest.parameters = "confirmPrice=" + confirmPrice.toPlainString() + "&omiseToken=" + omiseToken + "&couponCode=" + HttpInterface.encode(couponCode);
		currentRequest.listener = mainListener;
		currentListener = listener;

		parseListener = new OnParseData()
		{
			@Override
			public Object onParseData(JSONObject data) throws Exception
			{
				OrderResponse response = new OrderResponse();
				response.setOrderResults(new Vector<OrderResult>());
				if(data.has("DataArray"))
				{
					JSONArray jsonResult = data.getJSONArray("DataArray");
					for(int i=0;i<jsonResult.length();i++)
					{
						JSONObject jsonRemain = jsonResult.getJSONObject(i);
						OrderResult result = new OrderResult();
						result.setProductName(jsonRemain.getString("ProductName"));
						result.setRemain(jsonRemain.getInt("Remain"));
						response.getOrderResults().add(result);
					}
				}
				return response;
			}
		};

		execute(currentRequest);
	}
	
	/**
	 * Checks a coupon code. The reply's IsCorrect flag and Text are both required and are copied
	 * to a CouponResponse.
	 */
	@Override
	public void loadCouponData(String couponCode, OnWebServiceResponse listener)
	{
		currentRequest = new HttpInterface();
		currentRequest.url = "LoadCouponData.ashx";
		currentRequest.parameters = "couponCode=" + HttpInterface.encode(couponCode);
		currentRequest.listener = mainListener;
		currentListener = listener;

		parseListener = new OnParseData()
		{
			@Override
			public Object onParseData(JSONObject data) throws Exception
			{
				CouponResponse response = new CouponResponse();
				
				response.setCorrect(data.getBoolean("IsCorrect"));
				response.setText(data.getString("Text"));
				
				return response;
			}
		};

		execute(currentRequest);
	}

	/**
	 * Loads the sub-categories of a category, filtered by gender and age range, each with its full
	 * product list. The products are read with the same fields and optional Options and Available
	 * as loadProduct.
	 */
	@Override
	public void loadSubCategory(int categoryId, int gender, int ageRange, OnWebServiceResponse listener)
	{
		currentRequest = new HttpInterface();
		currentRequest.url = "LoadSubCategory.ashx";
		// Unlike searchProducts, all three values are always sent, including zeros.
		currentRequest.parameters = "categoryId=" + categoryId + "&ageRange=" + ageRange + "&gender=" + gender;
		currentRequest.listener = mainListener;
		currentListener = listener;
		
		parseListener = new OnParseData()
		{
			@Override
			public Object onParseData(JSONObject data) throws Exception
			{
				ProductCategoryResponse response = new ProductCategoryResponse();
				JSONArray jsonCategories = data.getJSONArray("Categories");
				Vector<ProductCategory> categories = new Vector<ProductCategory>();
				for(int i = 0; i < jsonCategories.length(); i++)
				{
					JSONObject jsonCategory = jsonCategories.getJSONObject(i);
					ProductCategory category = new ProductCategory();
					category.setId(jsonCategory.getInt("ID"));
					category.setName(jsonCategory.getString("Name"));
					
					// "Products" is required on every category. An empty array gives an empty
					// product vector.
					JSONArray jsonProducts = jsonCategory.getJSONArray("Products");
					Vector<Product> products = new Vector<Product>();
					for(int j = 0; j < jsonProducts.length(); j++)
					{
						JSONObject jsonProduct = jsonProducts.getJSONObject(j);
						Product product = new Product();
						product.setId(jsonProduct.getInt("ID"));
						product.setName(jsonProduct.getString("Name"));
						product.setTitle(jsonProduct.getString("Title"));
						product.setDescription(jsonProduct.getString("Detail"));
						product.setWish(jsonProduct.getBoolean("Wish"));
						
						String displayPrice = jsonProduct.getString("DisplayPrice");
						String price = jsonProduct.getString("Price");
						JSONArray jsonPicture = jsonProduct.getJSONArray("Pictures");
						
						product.setDisplayPrice(new BigDecimal(displayPrice));
						product.setPrice(new BigDecimal(price));
						product.setDepth(jsonProduct.getString("Depth"));
						product.setWidth(jsonProduct.getString("Width"));
						product.setHeight(jsonProduct.getString("Height"));
						product.setWarranty(jsonProduct.getString("Warranty"));
						product.setRemark(jsonProduct.getString("Remark"));
						product.setWeight(jsonProduct.getString("Weight"));
						product.setUnitSize(jsonProduct.getString("UnitSize"));
						
						String[] pictures = new String[jsonPicture.length()];
						for(int k=0;k<pictures.length;k++)
							pictures[k] = jsonPicture.getString(k);
						
						product.setPictures(pictures);
						
						// Product options are read with the same recursive loadProductOption, so
						// leaves get empty child vectors.
						if(!jsonProduct.isNull("Options"))
						{
							product.setOptions(loadProductOption(jsonProduct.getJSONArray("Options")));
						}
						
						if(!jsonProduct.isNull("Available"))
						{
							product.setAvailable(jsonProduct.getBoolean("Available"));
						}
						
						products.add(product);
					}
					
					category.setProducts(products);
					categories.add(category);
				}
				
				response.setCategories(categories);
				
				return response;
			}
		};
		
		execute(currentRequest);
	}
}
