/*
 * Takes a user name and password, builds a login URL on the configured gateway host carrying both,
 * logs the attempt in card_login and opens the URL in Umawebview. onCreate labels the gateway and
 * access point, then check_connect looks up the DHCP gateway. If there is no gateway,
 * check_connect empties s_gateway and shows a dialog whose button finishes the activity. The login
 * button passes both fields through arabicToDecimal to open_card. open_card fills the shared
 * full_link field before it calls open_link, which reads that field.
 */
package com.mirevo.mtqrlogin51;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Enterpass extends Activity {	
		
	/**
	 * Refreshed by every get_Gateway_IP call and used only inside it.
	 */
	DhcpInfo d;
	WifiManager wifii;
	public DBControl dbcontrol;		
	final Enterpass context = this;
	
	TextView Ep_username,Ep_password;
	Button Ep_gateway,Ep_trylogin;
	
			
   	public String URLs ="" ;
   	public String error_mas = "مشكلة في تنزل الإعلان";
   	
   	public String error_openWifi ="" ;
   	

	String strDate =  "" ;
	String full_link =  "" ;
	/**
	 * Host part of the login URL. onCreate overwrites it from the main_name_server string, and
	 * check_connect sets it to empty when no gateway exists. After that, open_card only shows
	 * "Link not completed".
	 */
	public String s_gateway =  "0.0.0.0" ;
	Button APname;	

    static {
          // Executed once at class load. A missing native library makes class loading fail with
          // UnsatisfiedLinkError before onCreate runs.
          System.loadLibrary("iconv");
    }
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enterpass);	
		dbcontrol = new DBControl (this); 
		

		 Ep_username = findViewById(R.id.Ep_username);  
		 Ep_password = findViewById(R.id.Ep_password);
		 Ep_trylogin = findViewById(R.id.Ep_trylogin);  
		 Ep_gateway = findViewById(R.id.Ep_gateway); 
		 

		APname = findViewById(R.id.br_APname);
		 

	    // Must come before check_connect, because that call blanks s_gateway on failure and
	    // setting it later would undo that.
	    s_gateway  = getString(R.string.main_name_server);
	    Ep_gateway.setText(getString(R.string.gate_way_to)+" "+s_gateway);
         // getWifiName returns null when not connected, and the label then reads null.
         APname.setText(this.getString(R.string.ap_connect_to)+" "+this.getWifiName(context));
	    
	    check_connect();
	    
		setTitle(R.string.Elogin); 
		
		Ep_trylogin = findViewById(R.id.Ep_trylogin);  		 
		Ep_trylogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v ) { 
				String user_txt =  Ep_username.getText().toString();
				String pass_txt =  Ep_password.getText().toString();
				
				// Both fields must be non-empty. Whitespace is not trimmed, so a single space
				// counts as input.
				if( !user_txt.equals("")  && !pass_txt.equals("")  ){ 					
					
					// Digits in both fields are converted to ASCII before the URL is built and the
					// row is stored.
					open_card( arabicToDecimal(user_txt),arabicToDecimal(pass_txt) );
					
										
				}else{ 
					show_Toast( getString(R.string.enterData) );
				}
			}
		});	

		
	}
	

		    public  void  open_card(String user_txt,String pass_txt) {

  			// Cleared on every call so that a rejected attempt does not keep the previous
  			// attempt's values.
  			full_link = "";
  			strDate = "";
  			Calendar c = Calendar.getInstance();
  			// Formats the current local time with a 24-hour clock, for example 14:05:00 for 2:05
  			// PM, after the date.
  			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  			    
  			strDate = sdf.format(c.getTime());
  		    
  			
  			// s_gateway is empty only when check_connect has failed. Then neither the database row
  			// nor the page is produced.
  			if(	!s_gateway.equals("")  && 
  							!user_txt.equals("")     && !pass_txt.equals("")    
  				){
  							
  				 // Each value is percent-encoded separately. User "a b" and password "x&y" give
  				 // username=a%20b&password=x%26y, so an ampersand in the password cannot start a
  				 // new parameter.
  				 full_link = "http://"+s_gateway+"/login?username="+Uri.encode(user_txt)+"&password="+Uri.encode(pass_txt);			 
  						    
  					// single quotes are doubled so the values stay inside the SQL string literals
  					dbcontrol.query_excuted ( "insert into card_login ( c_cardno, c_fullLink , c_loginDate)  values ( '"+user_txt.replace("'", "''")+" - "+pass_txt.replace("'", "''")+"', '"+full_link.replace("'", "''")+"', '"+strDate+"') ;" );
  						    
  					 // Depends on full_link having just been assigned above, so the two must keep
  					 // this order.
  					 open_link();
  				}else {
  				
  					show_Toast( "Link not completed" );
  				}
  		
  		}
	    
	    /**
	     * Low byte first, the order DhcpInfo uses for IPv4 addresses. 0x0101A8C0 becomes C0 A8 01
	     * 01, printed as 192.168.1.1.
	     */
	    byte[] unpack(int bytes)  {
	        return new byte[]{
	            (byte)(bytes & 0xFF),
	            (byte)((bytes >>> 8) & 0xFF),
	            (byte)((bytes >>> 16) & 0xFF),
	            (byte)((bytes >>> 24) & 0xFF)
	        };
	    }

	
	
	 public String get_Gateway_IP(){  
			wifii= (WifiManager) getSystemService(Context.WIFI_SERVICE);
			d= wifii.getDhcpInfo();    	
			
			 // Convert RAW addresses to Human readable format              
			  
			   String ip_gateway = String.valueOf(d.gateway);  
			   
            try {
                ip_gateway = InetAddress.getByAddress( unpack(d.gateway) ).getHostAddress();		
                
                
            } catch (UnknownHostException e) {
                show_Toast("can not conver IP "+e.toString() );
            }
            
            
		return ip_gateway;
	 }
	
	
	
	



	/**
	 * Always returns true. The link travels as passValue and the title as passTitle. The
	 * transition animation is set immediately after startActivity so it applies to this launch.
	 */
	public boolean open_link(){
		
		show_Toast (full_link);		
		 Intent myThird = new Intent(context, Umawebview.class);
		myThird.putExtra("passValue", full_link);
		myThird.putExtra("passTitle", getString(R.string.login_to)+" "+getString(R.string.app_name) );
		startActivity(myThird);
		overridePendingTransition(R.anim.toleft_become,R.anim.toleft_context);
	      return true;  
	}
	
	
	 /**
	  * Subtracts the offset to '0' for Arabic-Indic (U+0660-U+0669) and extended Arabic-Indic
	  * (U+06F0-U+06F9) digits. For example, U+06F5 becomes '5'. Any other character, including
	  * letters in a password, is copied unchanged.
	  */
	 private static String arabicToDecimal(String number) {
         char[] chars = new char[number.length()];
         for(int i=0;i<number.length();i++) {
               char ch = number.charAt(i);
               if (ch >= 0x0660 && ch <=0x0669)
                     ch -= 0x0660 - '0';
               else if (ch >= 0x06f0 && ch <= 0x06F9) 
                     ch -= 0x06f0 - '0';               
               chars[i] = ch;
         }
         return new String(chars);
  }
	 
	
	 /**
	  * False when the gateway is empty or 0.0.0.0. On that path s_gateway is blanked and a dialog
	  * titled error is shown, whose button finishes the activity.
	  */
	 public boolean check_connect(){
		
		 boolean return_val =   true;
			
			String real_ip = get_Gateway_IP();
			 
			error_openWifi = (String) getText(R.string.error_openWifi);
			
			if (!real_ip.equals(null) && !real_ip.equals("")  && !real_ip.equals("0.0.0.0")   ){
				return_val =    true; 
				
			}else{
				s_gateway = "";
				return_val = false;
				dilog_frist("error",error_openWifi   );				
				
			}		
		return return_val;								
	}
	 
	/**
	 * Long toast; open_link uses it to show the URL being opened.
	 */
	public void show_Toast(String masge){
	    Toast toast =   Toast.makeText(getBaseContext(),masge, Toast.LENGTH_LONG)	     ; 
	    toast.show();
	    toast.setGravity(Gravity.BOTTOM, 0, 0);
	}	
	
		   /**
		    * setCancelable(false) means only the button dismisses the dialog. The button also
		    * calls finish when the title is exactly "error", which is how check_connect closes
		    * this screen.
		    */
		   public void dilog_frist( String title , String mssg) {

		    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		 		alertDialogBuilder.setTitle(title );
		 		alertDialogBuilder.setMessage(mssg )
		 				.setCancelable(false)
		 				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		 					public void onClick(DialogInterface dialog, int id) {

		 						dialog.cancel();
		 						if (title.equals("error")){
		 							finish();
		 						}
		 							 

		 					}

		 				})
		 			;
		 			AlertDialog alertDialog = alertDialogBuilder.create();
		 			alertDialog.show();
		    } 

	   /**
	    * The SSID is returned only if Wi-Fi is enabled and the supplicant state maps to CONNECTED
	    * or OBTAINING_IPADDR. In every other case the result is null.
	    */
	   public String getWifiName(Context context) {

		    	String ssid = null;
		    	WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		    	if (mWifiManager.isWifiEnabled()) {

		    		WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
		    		if (mWifiInfo != null) {

		    			NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(mWifiInfo.getSupplicantState());
		    			if (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
		    				ssid = mWifiInfo.getSSID();
		    			}
		    		}
		    	}
		    	return ssid;
		    }
	
}
