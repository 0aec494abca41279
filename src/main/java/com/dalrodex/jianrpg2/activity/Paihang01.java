/*
 * Shows a public ranking from Bmob with no device or account step. onCreate initializes Bmob,
 * assigns listView and calls loadRanking. loadRanking fetches records sorted by a decoded field
 * with a false boolean filter, numbers them, drops those whose isplay is true and sets a new
 * RankAdapter. Lifecycle and focus callbacks report times to the application and keep its
 * foreground flag matching window focus.
 */
package com.dalrodex.jianrpg2.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.valledor.ErrorTexts;
import com.valledor.XorDecoder;
import com.valledor.RankAdapter;
import com.valledor.Base64Utils;

import java.util.ArrayList;
import java.util.List;

public class Paihang01 extends Activity implements AbsListView.OnScrollListener {
	
	private ListView listView;
	 private RankAdapter adapter;
	 private Handler handler = new Handler();
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShusanApplication.fin(System.currentTimeMillis());
		ShusanApplication.from(this);
            
        setContentView(R.layout.list_paihang);
        
        Bmob.initialize(this,Base64Utils.decode(""));
      	
        Bmob.resetDomain(XorDecoder.decode(""));
        
        
        // listView is assigned before loadRanking because its callback sets the adapter on it.
        listView = (ListView) findViewById(R.id.plistView);
        loadRanking();
                this.setTitle(Base64Utils.decode(""));
        }
	
	  private void loadRanking() {

		    BmobQuery<useryxtz2024> query = new BmobQuery<useryxtz2024>();
		    query.order(XorDecoder.decode(""));//设置排序
		    query.addWhereEqualTo(Base64Utils.decode(""), false);
		    // At most 128 records are fetched; dropping isplay entries afterwards can leave the
		    // list shorter.
		    query.setLimit(128);

		    query.findObjects(new FindListener<useryxtz2024>() {
		        @Override
		        public void done(List<useryxtz2024> object, BmobException e) {
		            if (e == null) {
		                List<useryxtz2024> userinfo = new ArrayList<useryxtz2024>();
		              for (int i = 1; i <= object.size(); i++) {
		            	  useryxtz2024 userzhan = new useryxtz2024();
		                // Userid becomes the 1-based position in server order, counted before
		                // isplay filtering, so a dropped entry leaves a gap: if the second of
		                // three is dropped, the list shows 1 and 3.
		                userzhan.setUserid(""+i);
		                userzhan.setzuerdes(object.get(i-1).getzuerdes());
		                userzhan.setusername(object.get(i-1).getusername());
		                userzhan.setkeyzhanli(object.get(i-1).getkeyzhanli());
		                userzhan.setusershili(object.get(i-1).getusershili());
		                userzhan.setzno(object.get(i-1).getzno());
		                userzhan.setqita(object.get(i-1).getqita());
		                userzhan.setnandu(object.get(i-1).getnandu());
		                if(!object.get(i-1).getisplay()){
		                userinfo .add(userzhan);
		                }
		              }
		              adapter = new RankAdapter(Paihang01.this, userinfo);
		              listView.setAdapter(adapter);
		            } else {
		            	// Errors show a fixed decoded message instead of the exception text.
		            	Toast.makeText(Paihang01.this, ErrorTexts.decode(""), Toast.LENGTH_LONG).show();
		            }
		        }
		    });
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
		ShusanApplication.fin(System.currentTimeMillis());
	}

	@Override
	public void onPause() {
		super.onPause();
	}
  
	@Override
	public void onStart(){
		super.onStart();
		ShusanApplication.fin(System.currentTimeMillis());
	}
	
	  @Override

	    public void onWindowFocusChanged(boolean hasFocus) {

	        super.onWindowFocusChanged(hasFocus);
	        // foreground follows hasFocus; fin runs before it is set on gain and after on loss.
	        if (hasFocus) {
	        	ShusanApplication.fin(System.currentTimeMillis());
	        	 ShusanApplication.getInstance().foreground = true;
	        } else {
	        	 ShusanApplication.getInstance().foreground = false;
	        	ShusanApplication.fin(System.currentTimeMillis());
	        }

	    }
}
