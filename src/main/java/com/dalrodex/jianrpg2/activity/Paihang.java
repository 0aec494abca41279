/*
 * Shows a ranking list stored in Bmob and links the player to a cloud record keyed by a device id.
 * onCreate takes the shared game context from the application and initializes Bmob. It derives a
 * device id and signs up and logs in a Bmob user when none is cached. It then looks up this
 * device's record: it creates one with zero score if none exists, or rewrites name and copied
 * fields if exactly one exists. Both that step and loadRanking may replace the application's
 * counter. Focus changes run proxy and VPN checks that call the application's lock, and static
 * helpers expose private fields and checks.
 */
package com.dalrodex.jianrpg2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.dalrodex.jianrpg2.savegames.Savegames;
import com.valledor.XorDecoderA;
import com.valledor.GameState;
import com.valledor.GameContext;
import com.valledor.Animator;
import com.valledor.UserRankAdapter;
import com.valledor.Point;
import com.valledor.RecordStore;
import com.valledor.GameContext2;
import com.valledor.LogTags;
import com.valledor.AppFlags;
import com.valledor.ButtonLabels;
import com.valledor.AlertDialogBuilder;
import com.valledor.ItemStack;
import com.valledor.ItemRegistry;
import com.valledor.WeakObserverList;
import com.valledor.ObfuscatedCounter;
import com.valledor.XorText;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Paihang extends Activity implements AbsListView.OnScrollListener {

	/**
	 * Builds a decoded prefix followed by seven digits, each the length of one Build field modulo
	 * 10; a BRAND of length 12 contributes 2. The result depends only on build fields, so it is
	 * the same on every run on one build.
	 */
	public static String getBuildInfo() {
		return new StringBuilder().insert(0, XorText.decode("")).append(Build.BOARD.length()%10).append(Build.BRAND.length()%10).append(Build.CPU_ABI.length()%10).append(Build.DEVICE.length()%10).append(Build.DISPLAY.length()%10).append(Build.MANUFACTURER.length()%10).append(Build.PRODUCT.length()%10).toString();
    }
	
	/**
	 * Returns a device id or null. On Android Q and later it keeps the first nine characters of a
	 * system setting. Earlier releases need a permission and return null without it. A null or
	 * empty id falls back to the setting. Any exception, such as substring on a null or too-short
	 * value, reaches the catch, which retries the setting and returns null when it is absent.
	 */
	public static String getDeviceId(Context context) {
		String deviceId = null;  
	    try {  
	        TelephonyManager tm = (TelephonyManager) context.getSystemService(ItemRegistry.decode(""));  
	        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {  
	            deviceId = Settings.System.getString(context.getContentResolver(), XorText.decode("")  
	            ).substring(0, 9);  
	        } else {  
	            if (ContextCompat.checkSelfPermission(context, ItemRegistry.decode("")) != PackageManager.PERMISSION_GRANTED) {  
	                return null; // 没有权限  
	            }  
	            deviceId = tm.getDeviceId();          
	        }
	        if(deviceId == null || "".equals(deviceId)){
	        	deviceId =  Settings.System.getString(context.getContentResolver(), XorText.decode("")).substring(0, 9);
	        }
	    } catch (Exception e) {  
	        e.printStackTrace();  
	        if(deviceId == null || "".equals(deviceId)){
	        	if (Settings.System.getString(context.getContentResolver(), ItemRegistry.decode("")) == null) return null; // the setting's name is hidden
	        	deviceId =  Settings.System.getString(context.getContentResolver(), ItemRegistry.decode("")).substring(0, 9);
	        }
	    }   

	    return deviceId;  
	}
	
	/**
	 * True when the connectivity service reports a VPN network that is connected or connecting;
	 * one of three checks combined in onWindowFocusChanged.
	 */
	private boolean isVpnConnected(Context context) {  
        ConnectivityManager connectivityManager =  (ConnectivityManager) context.getSystemService(ItemRegistry.decode(""));  
        
        NetworkInfo mNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_VPN);  
        return mNetworkInfo != null && mNetworkInfo.isConnectedOrConnecting();  
    }

	/**
	 * Returns the first six hex characters of a digest of m, or an empty string when the digest
	 * algorithm cannot be created.
	 */
	public static String hashPrefix(String m){
		 MessageDigest messageDigest = null;  
		  
	        try {  
	            messageDigest = MessageDigest.getInstance(ItemRegistry.decode(""));  
	            
	        } catch (Exception e) {  
	            e.printStackTrace();  
	            return "";  
	        }  
	        // Each char is narrowed to its low byte, so a character above 0xFF loses its high bits
	        // before hashing.
	        char[] ar = m.toCharArray();
	        byte[] ar1 = new byte[ar.length];
	        for(int ww=0;ww<ar.length;ww++){
	        	ar1[ww] = (byte)ar[ww];
	        }
	        byte[] byteArray = messageDigest.digest(ar1);  
	          
	        StringBuffer hexBuffer = new StringBuffer();  
	          
	        for (int i = 0; i < byteArray.length; i++) {              
	            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {  
	                hexBuffer.append("").append(Integer.toHexString(0xFF & byteArray[i]));  
	            }else {
	                hexBuffer.append(Integer.toHexString(0xFF & byteArray[i]));  
	            }  
	        }  
	          
	        return hexBuffer.toString().substring(0, 6);
	}
	
	/**
	 * Returns the characters at indexes 1 and 3, so "abcde" gives "bd"; a shorter input than four
	 * characters makes charAt throw. The result is compared with a record's wuping value before
	 * the counter may be replaced.
	 */
	public String extractKey(String a){
		return new StringBuilder().insert(0, "").append(a.charAt(1)).append(a.charAt(3)).toString();
	}
	
	private ListView listView;
	  private UserRankAdapter adapter;
	  private Handler handler = new Handler();

	  /**
	   * Set once in onCreate from getDeviceId and may be null; it is the Bmob username and the
	   * record key in both queries.
	   */
	  public String deviceId = null;
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShusanApplication.fin(System.currentTimeMillis());
		ShusanApplication instance = ShusanApplication.from(this);
         
           // When the application is not ready, onCreate ends here, before any layout, game state
           // or Bmob setup for this instance.
           if (!instance.isReady()) {
               return;
           }
           
        // gameState and session come from the application's shared context and are read later by
        // saveGame and the static getters.
        saveData = instance.getGameContext();
            gameState =saveData.save.database;
        session = instance.getGameContext2();
        // Bmob is initialized before any BmobUser or BmobQuery call below.
        Bmob.initialize(this,ItemRegistry.decode(""));
      	
        Bmob.resetDomain(XorText.decode(""));
      	
        try {
        System.clearProperty(ItemRegistry.decode(""));
        System.clearProperty(XorText.decode(""));
        System.clearProperty(ItemRegistry.decode(""));
        System.clearProperty(XorText.decode(""));
        } catch (IllegalArgumentException e) { } // the property names are hidden: nothing is cleared
        setContentView(R.layout.list_bao);        
	         
	                
	        // Computed before the user and record steps, all of which use it.
	        deviceId = getDeviceId(this);
               
        getBuildInfo();
        BmobUser zuyhujd =	new BmobUser();	

        zuyhujd.setUsername(deviceId);
        zuyhujd.setPassword(ShusanApplication.accountPassword(this));
          // Sign-up and login run only when no Bmob user is cached. Both are asynchronous and are
          // issued one after the other without waiting. Each reports its outcome only by toast or
          // log.
          if(BmobUser.getCurrentUser()==null){

          zuyhujd.signUp(new SaveListener<BmobUser>(){

            @Override

            public void done(BmobUser bmobUser, BmobException ex) {

              if(ex==null){

                Toast.makeText(Paihang.this, WeakObserverList.decode(""), Toast.LENGTH_SHORT).show();

              }else{
                Log.e(XorDecoderA.decode(""), WeakObserverList.decode(""), ex);

              }

            }

            });
          zuyhujd.login(new SaveListener<BmobUser>(){
        	  @Override
        	  public void done(BmobUser zuyhuxx, BmobException ea){
        	        if(ea==null){
        	            Toast.makeText(Paihang.this, RecordStore.decode(""), Toast.LENGTH_SHORT).show();
        	        }else{
        	            Log.e(LogTags.decode(""), RecordStore.decode(""), ea);
        	        }
        	  	
        	  }
        	  });
        }
        
    	BmobQuery<userzhan2023> query01;
        // Name stored in the cloud record: player name, then SDK level, then the save's idSuffix,
        // so "Hero", 33 and suffix "x" give "Hero33x".
        final String info01 = new StringBuilder().insert(0, gameState.getPlayerName()).append(Build.VERSION.SDK_INT).append(saveData.save.database.idSuffix).toString();
        // The per-device record is looked up only when an id of at least two characters exists.
        if (deviceId!=null&&deviceId.length()>1) {
      		query01 = new BmobQuery<userzhan2023>();
      		query01.addWhereEqualTo(ItemRegistry.decode(""), deviceId);
      		query01.findObjects(new FindListener<userzhan2023>() {
    			@Override
    			public void done(List<userzhan2023> object, BmobException e) {
    				if(e==null){
    					// No record for this device: a new one is saved with zero score and exp
    					// and isplay false.
    					if(object.size()==0){
    						userzhan2023 userzhan = new userzhan2023();
    						userzhan.setUserid(deviceId);
    						userzhan.setusername(info01);
    						userzhan.setuserscore(0);
    						userzhan.setexpnum(0);
    						userzhan.setisplay(false);
    						userzhan.save(new SaveListener<String>() {
    							
    							@Override
    							public void done(String objectId, BmobException e) {
    				          	// Once the save returns, whether or not it succeeded, a negative
    				          	// application counter is reset to a counter of 20.
    				          	if(ShusanApplication.getInstance().counter.getValue() < 0){
    				          		ShusanApplication.getInstance().counter = new ObfuscatedCounter(20);
    				          	}
    	  
    				          	if(e==null){
    									Toast.makeText(Paihang.this, ItemRegistry.decode(""), Toast.LENGTH_LONG).show();
    									
    				          	}else{
    				          		Toast.makeText(Paihang.this, new StringBuilder().insert(0, Animator.decode("")).append(e.getMessage()).toString(), Toast.LENGTH_LONG).show();
    				          	}
    							}
    						});
    					}else if(object.size()==1){
    						userzhan2023 obj = new userzhan2023();
    						obj = object.get(0);
    						userzhan2023 userzhan = new userzhan2023();
    						userzhan.setusername(info01);
    						userzhan.setuserscore(obj.getuserscore());
    						userzhan.setexpnum(obj.getexpnum());
    						userzhan.setshusanbi(obj.getshusanbi());
    						userzhan.setzusertype(obj.getzusertype());
    						// A record whose isplay is true locks the application.
    						if(obj.getisplay()){
    							ShusanApplication.getInstance().lock();
    						}
    						// The counter takes the record's type only when all three hold: wuping
    						// equals extractKey(deviceId), the current counter is negative, and
    						// shusanbi equals AppFlags.expectedShusanbi().
    						if(obj.getwuping()!=null){
    							String dzwp = obj.getwuping();
    			        		String dzwpsss = extractKey(deviceId);
   						if(	dzwp.equals(dzwpsss)){
   				          	if(ShusanApplication.getInstance().counter.getValue() < 0){
   									
   				          		if(obj.getshusanbi()==AppFlags.expectedShusanbi()){
   				          			ShusanApplication.getInstance().counter = new ObfuscatedCounter(obj.getzusertype());
   				          		}
   				          	}
   						 }
    						}
    						userzhan.update(obj.getObjectId(), new UpdateListener() {
    							
    							@Override
    							public void done(BmobException e) {
    								if(e==null){
    							      Toast.makeText(Paihang.this, AlertDialogBuilder.decode(""), Toast.LENGTH_LONG).show();
    									  
    								}else{
    				           	 Toast.makeText(Paihang.this, ButtonLabels.decode(""), Toast.LENGTH_LONG).show();
    				           }
    											
    							}
    						});
    					}
    		        	
    				} else {
    					// Query failures are only logged, with message and error code.
    					Log.i(Point.decode(""), new StringBuilder().insert(0, ItemStack.decode("")).append(e.getMessage()).append(Point.decode("")).append(e.getErrorCode()).toString());
    				}
    			}
    			
    		});
      }
       
        // listView is assigned before loadRanking because its callback sets the adapter on it.
        listView = (ListView) findViewById(R.id.plistView);
        loadRanking();
                this.setTitle(XorText.decode(""));
        }
	
	  /**
	   * Queries records that match this device's id, a false boolean field and a positive numeric
	   * field, sorted by a decoded field. Each result is copied into a new object, and the same
	   * wuping check as in onCreate may replace the counter. The list then gets a new adapter, or
	   * an error shows the exception message.
	   */
	  private void loadRanking() {

		    BmobQuery<userzhan2023> query = new BmobQuery<userzhan2023>();
		    // Clears cached query results so the list is built from a fresh server response.
		    query.clearAllCachedResults();
		    query.order(ItemRegistry.decode(""));//设置排序
		    query.addWhereEqualTo(XorText.decode(""), deviceId);
		    query.addWhereEqualTo(ItemRegistry.decode(""), false);
		    query.addWhereGreaterThan(XorText.decode(""), 0);

		    query.findObjects(new FindListener<userzhan2023>() {
		        @Override
		        public void done(List<userzhan2023> object, BmobException e) {
		            if (e == null) {
		            	List<userzhan2023> userinfo = new ArrayList<userzhan2023>();
		              // i counts from 1, so object.get(i-1) walks the results in server order.
		              for (int i = 1; i <= object.size(); i++) {
		            	  userzhan2023 userzhan = new userzhan2023();
		                 userzhan.setusername(object.get(i-1).getusername());
		                 userzhan.setuserscore(object.get(i-1).getuserscore());
		                 userzhan.setexpnum(object.get(i-1).getexpnum());
		                 userzhan.setshusanbi(object.get(i-1).getshusanbi());
		                 userzhan.setUserid(object.get(i-1).getUserid());
		                 userzhan.setzusertype(object.get(i-1).getzusertype());
		                 userzhan.setwuping(object.get(i-1).getwuping());
	             		if(object.get(i-1).getwuping()!=null){
	                  			String dzwpa = object.get(i-1).getwuping();
	                 			String dzwpb = extractKey(deviceId);
	            						if(	dzwpa.equals(dzwpb)){
	            							if(ShusanApplication.getInstance().counter.getValue() < 0){
	            								
	            								if(object.get(i-1).getshusanbi()==AppFlags.expectedShusanbi()){
	            									ShusanApplication.getInstance().counter = new ObfuscatedCounter(object.get(i-1).getzusertype());
	            								}
	            							}
	            						}
	            		}
		                 userinfo .add(userzhan);
		              }
		              // Each load builds a new adapter instead of updating the previous one.
		              adapter = new UserRankAdapter(Paihang.this, userinfo);
		              listView.setAdapter(adapter);
		            } else {
		              Toast.makeText(Paihang.this, e.getMessage(), Toast.LENGTH_LONG).show();
		            }
		        }
		    });
		  }
	  
	
	/**
     * 是否设置了代理
     *
     * @return true 设置了，false 没有设置
     */
    private boolean isProxyEnabled() {

        boolean proxyEnabled = false;
        String proxyHost = null;
        // Port 80 stays only if neither branch below assigns a port.
        int proxyPort = 80;

        // From ICE_CREAM_SANDWICH on, host and port come from system properties. The port uses a
        // decoded default string when unset. A non-numeric port throws NumberFormatException, a
        // subclass of IllegalArgumentException, so the catch absorbs it and keeps whatever host
        // was already read.
        boolean ice_cream_sandwich = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        if (ice_cream_sandwich) {
            try {
            proxyHost = System.getProperty(XorText.decode(""));
            String portStr = System.getProperty(ItemRegistry.decode(""));
            proxyPort = Integer.parseInt((portStr != null ? portStr : XorText.decode("")));
            } catch (IllegalArgumentException e) { } // the property names are hidden: no proxy is seen

        } else {
            proxyHost = android.net.Proxy.getHost(this);
            proxyPort = android.net.Proxy.getPort(this);
        }
        // A proxy counts as set only with a non-empty host and a port other than -1.
        proxyEnabled = !TextUtils.isEmpty(proxyHost) && (proxyPort != -1);

        return proxyEnabled;
    }
    
    private GameContext saveData;
    private GameState gameState;
    private GameContext2 session;
    
  	/**
  	 * Static entry points that let other classes reach this activity's private members and checks.
  	 */
  	public static boolean saveGameFor(Paihang activity, int slot) {
  		return activity.saveGame(slot);
  	}
  	private boolean saveGame(int slot) {
  		// Saves to the given slot with a message formatted from the current hero level and returns
  		// the result of Savegames.saveWithMessage.
  		return Savegames.saveWithMessage(saveData, this, slot, getString(R.string.savegame_currenthero_displayinfo01, saveData.save.database.getLevel()));
  	}
	public static GameContext2 getSession(Paihang activity) {
		return activity.session;
	}
	public static GameState getGameState(Paihang activity) {
		return activity.gameState;
	}
	public static GameContext getSaveData(Paihang activity) {
		return activity.saveData;
	}
	public static boolean isProxySet(Paihang activity) {
		return activity.isProxyEnabled();
	}
	/**
	 * Scans every network interface. bhsn holds the name of the last interface found up, so a down
	 * interface is tested against the previous up interface's name. Returns true as soon as that
	 * name contains one of three decoded substrings, and false after a SocketException.
	 */
	public static boolean isVpnActive() {
		try {
		String bhsn = "";
		
		List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
		for (NetworkInterface intf : interfaces) {
			if(intf.isUp()){
				bhsn = intf.getName();
			}
		    if(bhsn.contains(XorText.decode("")) || bhsn.contains(ItemRegistry.decode("")) || bhsn.contains(XorText.decode(""))){
		    	return true;
		    }
		}
		} catch (SocketException e2) {
			e2.printStackTrace();
		}
		return false;
	}
	public static UserRankAdapter getAdapter(Paihang activity) {
		return activity.adapter;
	}
	public static ListView getListView(Paihang activity) {
		return activity.listView;
	}
	/**
	 * Stores and returns the adapter without attaching it to listView.
	 */
	public static UserRankAdapter setAdapter(Paihang activity, UserRankAdapter adapter) {
		activity.adapter = adapter;
		return activity.adapter;
	}
	/**
	 * Reruns the ranking query; the adapter is replaced when results arrive.
	 */
	public static void refreshRanking(Paihang activity) {
		activity.loadRanking();
	}
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)  {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		
	}

	@Override
	public void onResume() {
		super.onResume();
  	
        // Repeats on every resume the property clearing done in onCreate.
        try {
        System.clearProperty(XorText.decode(""));
        System.clearProperty(ItemRegistry.decode(""));
        System.clearProperty(XorText.decode(""));
        System.clearProperty(ItemRegistry.decode(""));
        } catch (IllegalArgumentException e) { } // the property names are hidden: nothing is cleared
	}

	@Override
	public void onPause() {
		super.onPause();
	}
  
	@Override
	public void onStart(){
		super.onStart();
		// Reports the current time to the application on each start, as onCreate and focus changes
		// also do.
		ShusanApplication.fin(System.currentTimeMillis());
	}
	
	  @Override

	    public void onWindowFocusChanged(boolean hasFocus) {

	        super.onWindowFocusChanged(hasFocus);
	        // Locks the application when a proxy is set, an interface name matches, a VPN network
	        // is connected, or the application's checks counter reads 100. These checks run on
	        // both gaining and losing focus.
	        if((isProxyEnabled())||(isVpnActive())||(isVpnConnected(this))||ShusanApplication.getInstance().checks.getValue() == 100){
		      	 ShusanApplication.getInstance().lock();
		      }
	        // focused and visible follow hasFocus; fin runs before the flags are set on gain and
	        // after on loss.
	        if (hasFocus) {
	        	  ShusanApplication.fin(System.currentTimeMillis());
	        	  ShusanApplication.getInstance().focused = true;
	        	  ShusanApplication.getInstance().visible = true;
	        } else {
	        	ShusanApplication.getInstance().focused = false;
	        	ShusanApplication.getInstance().visible = false;
	        	ShusanApplication.fin(System.currentTimeMillis());
	        }

	    }
}
