/*
 * Fans item events out to the listeners held by the inherited WeakObserverList. The class is
 * itself an ItemListener, so it can be registered wherever one listener is expected. Each of the
 * three callbacks hands its arguments to a forEachWith variant that matches the number of
 * arguments, together with a dispatcher that calls the same callback on each listener.
 */
package com.valledor;

/**
 * Transmet les événements d'items à tous les listeners enregistrés
 */
public final class ItemBroadcaster extends WeakObserverList<ItemListener> implements ItemListener
	{
	/**
	 * The dispatchers are built once as fields and reused on every event, so broadcasting
	 * allocates no new action objects.
	 */
	private final ElementQuadAction<ItemListener,Encounter,Point,Point> updateDispatcher = new ElementQuadAction<ItemListener,Encounter,Point,Point>()
		{
		@Override
		public void apply(ItemListener element, Encounter parent, Point oldCoords, Point newCoords) 
			{
			element.onItemUpdated(parent, oldCoords, newCoords);
			}
		};
		
	private final ElementTriAction<ItemListener,Point,Point> removeDispatcher = new ElementTriAction<ItemListener,Point,Point>()
		{
		@Override
		public void apply(ItemListener element, Point itemCoords, Point heroCoords) 
			{
			element.onItemRemoved(itemCoords,heroCoords);
			}
		};
		
	private final ElementBiAction<ItemListener,Point> addDispatcher = new ElementBiAction<ItemListener,Point>()
		{
		@Override
		public void apply(ItemListener element, Point param) 
			{
			element.onItemAdded(param);
			}
		};
		
	@Override
	public void onItemAdded(Point coords) 
		{
		forEachWith(addDispatcher, coords);
		}

	@Override
	public void onItemUpdated(Encounter zone, Point oldCoords, Point newCoords) 
		{
		forEachWith3(updateDispatcher, zone, oldCoords, newCoords);
		}

	@Override
	public void onItemRemoved(Point itemCoords, Point heroCoords) 
		{
		forEachWith2(removeDispatcher, itemCoords, heroCoords);
		}
	}
