/*
 * A shop-list fragment that takes the game data in onCreate and builds the list in onCreateView
 * from the encounter's loaded result and the player's inventory. It refreshes the gold line and
 * the list whenever it starts or shows a toast. Subclasses choose through isCoinMode which entries
 * the adapter shows: the inventory when it returns true, the loaded cart when it returns false. If
 * onCreate finds the application not loaded, gameData and playerData are left unset, and
 * onCreateView depends on both.
 */
package com.valledor;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;

import java.util.HashSet;

public abstract class ShopListFragment extends Fragment implements ShopItemListener
	{
	/**
	 * Both are set in onCreate from the loaded application, and onCreateView reads both of them.
	 */
	public GameState playerData;
	public GameContext gameData;
	public RecordStore cart;
	
	/**
	 * Kept so that repeated showToast calls reuse one toast; onPause drops it, so the next call
	 * makes a new one.
	 */
	private Toast toast = null;
	private ShopItemAdapter adapter;
	private TextView goldText;
	
	public abstract boolean isCoinMode();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		// Recorded before the loaded check, so a start without loaded data still counts as
		// activity.
		ShusanApplication.setLastActiveTime(System.currentTimeMillis());
		ShusanApplication app = ShusanApplication.from(getActivity());
		// Rien à faire si l'application n'est pas chargée
		if (!app.isLoaded())
			return;
		gameData = app.getGameData();
		playerData = gameData.save.database;
		}
	
	@SuppressLint("SuspiciousIndentation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState)
		{
		View shopList = inflater.inflate(R.layout.shoplist, container, false);
		// The encounter is read from the hosting activity's intent, so the fragment must live in
		// an activity that was started with a suitable intent.
		Encounter encounter = CombatDialogs.getEncounter(getActivity().getIntent(), gameData);
		
		Resources resources = getResources();
		goldText = shopList.findViewById(R.id.shop_gc);
		ListView shopItemList = shopList.findViewById(R.id.shop_list);
		cart = encounter.loadResult(playerData, gameData);
		// The icon set covers the cart's items and the inventory's items together, so the same
		// tiles serve either mode.
		HashSet<Integer> itemsToDrawSet = gameData.loader.collectIds(cart);
		itemsToDrawSet.addAll(gameData.loader.collectIds(playerData.inventory.entries));
		BitmapTiles itemTiles = gameData.loader.cacheFactory.build(itemsToDrawSet, resources);
		boolean coinMode = isCoinMode();
		adapter = new ShopItemAdapter(getActivity(), itemTiles, gameData.loader, playerData, coinMode? playerData.inventory.entries : cart.entries, this, coinMode);
		
		// When adapterDisabled is set, the list gets no adapter; updateGold still notifies the
		// adapter that was built here.
		if (!ShusanApplication.getInstance().adapterDisabled)
			shopItemList.setAdapter(adapter);
		
		return shopList;
		}
	

	@Override
	public void onPause()
		{
		super.onPause();
		toast = null; // On oublie le toast quand le fragment passe en pause
		}
	
	@Override
	public void onStart()
		{
		super.onStart();
		ShusanApplication.setLastActiveTime(System.currentTimeMillis());
		// onStart comes after onCreateView, so adapter and goldText are already set when
		// updateGold uses them.
		updateGold();
		}
	
	public void updateGold()
		{
		// Mettre à jour le contenu
        adapter.notifyDataSetChanged();
		// Mettre à jour le nombre en haut
		String tmpText = getResources().getString(R.string.shop_yourgold,playerData.getTotalGold());
        goldText.setText(tmpText);
		}
	
	public void showToast(String text)
		{
		if (toast != null)
			{
			// Le toast existe déjà ? On se contente de mettre à jour le texte
			toast.setText(text);
			}
		else
			{
			// Sinon en hop on en fait un nouveau
	    	toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
			}

    	toast.show();
    	// Every toast also refreshes the list and the gold line, so a change reported through a
    	// message shows up at the same time.
    	updateGold();
		}
	}
