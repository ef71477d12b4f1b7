/*
 * Splash screen that decides how the app starts. It picks a layout by app store and creates the
 * Configuration. For the JOY_MOA store it binds the store's ARM service and calls executeArm with
 * the ID from Configuration; every other store waits 1.5 seconds and then opens MainActivity. A
 * result of 1 opens MainActivity after 4 seconds. Any other result or a failure shows a dialog
 * whose button, or any key, exits the process.
 */
package com.fentador.androidlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.fentador.android.control.Configuration;
import com.skt.arm.aidl.IArmService;

import java.util.List;

public class LoadActivity extends Activity {
	private Handler handler;

	private ArmServiceConnection armCon;
	private IArmService _IArmservice;
	private String ArmErrMsg;
    
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		if (Configuration.getAppStore() == Configuration.AppStore.JOY_MOA) {
			setContentView(R.layout.activity_load_joymoa);
		} else if (Configuration.getAppStore() == Configuration.AppStore.DARK_GAME) {
			setContentView(R.layout.activity_load_darkgame);
		} else {
			setContentView(R.layout.activity_load);
		}
		
		// allow network access from main thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		// Created in onCreate, so it is bound to the UI thread; the sleeping threads post through
		// it.
		handler = new Handler();
		Configuration.create(this);
		
		if (Configuration.getAppStore() == Configuration.AppStore.JOY_MOA) {
			runArmService();
		} else {
			startApp();
		}
	}
	
	private void startApp() {
	    // Sleeps on a separate thread so the splash is not blocked, then finishes this activity
	    // and opens MainActivity on the UI thread.
	    Thread thread = new Thread() {
	    	public void run() {
	    	      try {
	    	    	  sleep(1500);
	    	      } catch (InterruptedException e) {
	    	    	  System.err.println(e);
	    	      }
          
	    	      handler.post(new Runnable() {
	    	    	  public void run() {
	    	    		  // start next activity 
	    	    		  finish();
	    	    		  startActivity(new Intent(LoadActivity.this, MainActivity.class));
	    	    	  }
	    	      });
	    	}
	    };
	    thread.start();
	}
	
	/**
	 * Binds the ARM service only once and returns true when binding starts; the check itself
	 * continues in ArmServiceConnection.onServiceConnected. If binding throws or is refused, the
	 * connection is released and false is returned.
	 */
	private boolean runArmService() {
		boolean bRes = false;
		
		try{
			if(null == armCon){
				armCon = new ArmServiceConnection();
				Intent bindIntent = new Intent(IArmService.class.getName());
				// since Android 5 a service is bound only by an explicit intent: the store's package
				List<ResolveInfo> services = getPackageManager().queryIntentServices(bindIntent, 0);
				// Uses the first matching service's package. If none resolves, the intent stays
				// implicit; on Android 5 and later bindService then throws, and the catch leads to
				// release and false.
				if (!services.isEmpty()) {
					bindIntent.setPackage(services.get(0).serviceInfo.packageName);
				}
				bRes = bindService(bindIntent, armCon, BIND_AUTO_CREATE);
				if(bRes)
					return true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		releaseService();
		return false;
	}
	
	/**
	 * Runs the check as soon as the service connects and unbinds afterwards, whatever the outcome.
	 */
	class ArmServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName className, IBinder boundService ) {
			if(null == _IArmservice)
				_IArmservice = IArmService.Stub.asInterface((IBinder) boundService);
			
			try {
				// executeArm receives the store ID from Configuration; 1 is the only result that
				// goes on to MainActivity.
				int res = _IArmservice.executeArm(Configuration.getJoyMoaAID());
				switch(res){
				case 0x01:
				    Thread thread = new Thread() {
				    	public void run() {
				    	      try {
				    	    	  sleep(4000);
				    	      } catch (InterruptedException e) {
				    	    	  System.err.println(e);
				    	      }
			          
				    	      handler.post(new Runnable() {
				    	    	  public void run() {
				    	    		  // start next activity 
						    		  finish();
						    		  startActivity(new Intent(LoadActivity.this, MainActivity.class));
				    	    	  }
				    	      });
				    	}
				    };
				    thread.start();
					break;
				default:
					// The message is kept in a field because onCreateDialog reads it when it
					// builds dialog 0.
					ArmErrMsg = errString(res);
					showDialog(0);
					break;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				
				releaseService();
				
				ArmErrMsg = "서비스 실행 실패";
				showDialog(0);
				return;
			}
			releaseService();
		}
		
		public void onServiceDisconnected(ComponentName name) {
			_IArmservice = null;
		}
		
		/**
		 * Maps each listed error code to its string resource; any other code gets the
		 * unknown-error message.
		 */
		private String errString(int nError) {
			switch(nError) {
			case 0xF0000004:
				return getString(R.string.drm_err_no_04);
			case 0xF0000008:
				return getString(R.string.drm_err_no_08);
			case 0xF0000009:
				return getString(R.string.drm_err_no_09);
			case 0xF000000A:
				return getString(R.string.drm_err_no_0A);
			case 0xF000000C:
				return getString(R.string.drm_err_no_0C);
			case 0xF000000D:
				return getString(R.string.drm_err_no_0D);
			case 0xF000000E:
				return getString(R.string.drm_err_no_0E);
			case 0xF0000011:
				return getString(R.string.drm_err_no_11);
			case 0xF0000012:
				return getString(R.string.drm_err_no_12);
			case 0xF0000013:
				return getString(R.string.drm_err_no_13);
			case 0xF0000014:
				return getString(R.string.drm_err_no_14);
				default:
					return getString(R.string.drm_err_unknown);
			}
		}
	}
	
	/**
	 * Unbinds only while a connection is held and clears both fields, so a second call does
	 * nothing.
	 */
	private void releaseService(){
		if(null != armCon){
			unbindService(armCon);
			armCon = null;
			_IArmservice = null;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		return new AlertDialog.Builder(LoadActivity.this)
		.setTitle(getString(R.string.drm_err_title))
		.setMessage(ArmErrMsg)
		.setPositiveButton(getString(R.string.drm_err_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				System.exit(0); //강제 종료
			}
		})
		
		.setOnKeyListener(new DialogInterface.OnKeyListener(){
			// Any key event, Back included, ends the process, so the dialog cannot be dismissed to
			// go on.
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				System.exit(0); //강제 종료
				return false;
			}
		})
		.create();
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}
}
