/*
 * Saves the game on a background thread through AsyncTask. doInBackground reads the game, slot,
 * context, session hash and tag from static Savegames state and passes them to
 * Savegames.writeSave. After a write it clears the shared values. The UI-thread callbacks are
 * empty, so the caller must set Savegames before execute().
 */
package com.valledor;

import android.os.AsyncTask;

import com.dalrodex.jianrpg2.savegames.Savegames;

import java.io.IOException;

public class SaveGameTask extends AsyncTask<String, Integer, String> { 

			
	    @Override
	    public void onPreExecute(){  

	    } 
	    @Override
		public void onProgressUpdate(Integer... progress){
	    	
	    }
	    @Override
	    public void onPostExecute(String result){  

	    }
	    @Override
	    public String doInBackground(String... params){
	    	String result = SoundManager.decode("");
	    	try{ 

	    		// The write runs only when the hash, game and context are all non-null; the slot
	    		// and tag are passed unchecked.
	    		if(Savegames.getSessionHash() != null 
	    				&& Savegames.getGame() != null 
	    				&& Savegames.getAppContext() != null) {
	    			Savegames.writeSave(Savegames.getGame()
	    					, Savegames.getSaveSlot() 
	    					, Savegames.getAppContext() 
	    					, Savegames.getSessionHash()
	    					, Savegames.getSessionTag());

	    			// After this reset, a second run without new setup writes nothing, because the
	    			// hash and context are now null.
	    			Savegames.setSaveSlot(0);
	    			Savegames.setDbPassword(null);
	    			Savegames.setAppContext(null);
	    			Savegames.setSessionHash(null);
	    			Savegames.setSessionTag(null);
	    		}

	    	} catch(IOException e){
	    		// On IOException the reset above is skipped, so the shared session values stay
	    		// set.
	    		e.printStackTrace();
	    	}
	    	
	    	return result; 	
	    } 
	    }
