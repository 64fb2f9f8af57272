/*
 * Lists the ten most recent card_login rows and lets the user open a stored login link again.
 * onCreate binds the list through show_Cards_list. A tap first runs check_connect, then reads the
 * row's c_no from the cardsque view and asks for confirmation. It then fetches that row's
 * c_fullLink and hands it to Umawebview via open_link. The list cursor cur stays open for the
 * adapter until onDestroy, while the lookup cursor cur2 is closed right after use. Unlike the
 * entry screens, a failed connection check only shows a dialog and leaves the activity open.
 */
package com.mirevo.mtqrlogin51;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class LastLogin extends Activity {
	
	
	public static ListView listContent;
	public Cursor cur;
	public Cursor cur2;
	SimpleCursorAdapter sca;
	DBControl dbcontrol;	
	public String lang = "0";
	final LastLogin context = this;
	
	DhcpInfo d;
	WifiManager wifii;
	
	String ac_sq = "" ;
	String QRlink = "" ;
	String error_openWifi = "" ;
	
	
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// Window features have to be requested before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		
		setContentView(R.layout.lastlogin);	
		
	
		dbcontrol = new DBControl (this);


		setTitle("اخر الكروت المستخدمه");
		
		
		listContent = findViewById(R.id.listview);	
	
	
		// Called only here, so rows added while this screen is open appear only after the activity
		// is created again.
		show_Cards_list();
		
		
		
		listContent.setOnItemClickListener( new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {

				if(check_connect()){
				
					// show_Cards_list binds cardsque to c_no, so this text is the row number used
					// as the lookup key below.
					TextView tv = v.findViewById(R.id.cardsque) ;
					ac_sq = "";
					ac_sq = tv.getText().toString(); 				
					
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
					alertDialogBuilder.setTitle("خيارات");
					alertDialogBuilder.setMessage("هل تريد الدخول بهذا الكرت؟")
							.setCancelable(false).setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {


										public void onClick(DialogInterface dialog, int id) {

											// Only c_fullLink is read from this result.
											String sqlq2 = "select c_no as _id , c_cardno , c_fullLink , c_loginDate  from card_login  WHERE  c_no='"+ac_sq+"'  ;";		 			

									    	cur2 = dbcontrol.getList(sqlq2);	
											QRlink = "" ;
									    	
									    	// If no row matches, QRlink stays empty and nothing is
									    	// opened.
									    	if (cur2.moveToFirst()){
									    		
									    		QRlink = cur2.getString(cur2.getColumnIndex("c_fullLink"));	 
									    		open_link();
									    	}
											
									    	// Closed on both paths, whether or not a row was
									    	// found.
									    	cur2.close();   

										}

									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {


										public void onClick(DialogInterface dialog, int id) {

											
											dialog.cancel();

										}

									});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				
				} else{
					
					// check_connect has already shown the error dialog
				}

			}

		});


		
	}
	
	

		public boolean open_link() {

			// Opens whatever QRlink holds at that moment, so the assignment in the tap handler
			// must come first.
			show_Toast (QRlink);						
			
			Intent myThird = new Intent(context, Umawebview.class);
			myThird.putExtra("passValue", QRlink);
			myThird.putExtra("passTitle", getString(R.string.login_to)+" "+getString(R.string.app_name) );
			startActivity(myThird);
			overridePendingTransition(R.anim.toleft_become,
					R.anim.toleft_context);
	
			return true;


		}
	
	
	
public void show_Cards_list() {
		
		// SimpleCursorAdapter needs a column named _id, so c_no is selected twice: once as _id and
		// once for the cardsque view. Rows are newest first by c_no, with at most 10.
		String sqlq = "select c_no as _id , c_cardno , c_loginDate , c_no  from card_login  ORDER BY c_no DESC  LIMIT 10 ;";		 			

    	String[] from = new String[] {  "c_cardno" ,"c_loginDate","c_no"  } 	;
    	
    	cur = dbcontrol.getList(sqlq);
    	
    	// The adapter keeps reading from cur, so the cursor is not closed here but in onDestroy.
    	sca = new SimpleCursorAdapter(this,
    			
    			R.layout.gridrow, cur,
    		    from, new int[]{ R.id.cardNo,R.id.cardDate,R.id.cardsque });

    			listContent.setAdapter(sca);
    	
	}

	@Override
	protected void onDestroy() {
		// Releases the cursor the list adapter has been reading, before the activity is torn down.
		cur.close();
		super.onDestroy();
	}


/**
 * Uses the same gateway test as the entry screens, but it clears nothing and its dialog only
 * closes, so the user can tap again once connected.
 */
public boolean check_connect(){
	
	 boolean return_val =   true;
		
		String real_ip = get_Gateway_IP();
		 
		error_openWifi = (String) getText(R.string.error_openWifi);
		
		if (!real_ip.equals(null) && !real_ip.equals("")  && !real_ip.equals("0.0.0.0")   ){
			return_val =    true; 
			
		}else{
			
			return_val = false;
			dilog_frist("error",error_openWifi   );				
			
		}		
	return return_val;								
}
/**
 * Builds the address bytes low byte first, matching DhcpInfo. For example, 0x0101A8C0 becomes
 * 192.168.1.1.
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
    * The dialog cannot be cancelled, and its OK button only dismisses it. Here the activity is
    * never finished.
    */
   public void dilog_frist( String title , String mssg) {

    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
 		alertDialogBuilder.setTitle(title );
 		alertDialogBuilder.setMessage(mssg )
 				.setCancelable(false)
 				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
 					public void onClick(DialogInterface dialog, int id) {
 						dialog.cancel();
 							 

 					}

 				})
 			;
 			AlertDialog alertDialog = alertDialogBuilder.create();
 			alertDialog.show();
    } 
   
   
/**
 * Long toast; open_link uses it to show the stored link being opened.
 */
public void show_Toast(String masge){
    Toast toast =   Toast.makeText(getBaseContext(),masge, Toast.LENGTH_LONG)	     ; 
    toast.show();
    toast.setGravity(Gravity.BOTTOM, 0, 0);
}	
}
