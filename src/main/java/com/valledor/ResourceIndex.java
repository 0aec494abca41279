package com.valledor;

import android.content.res.Resources;

import com.dalrodex.jianrpg2.resource.ResourceLoader;

import java.util.Collection;
import java.util.HashMap;

public final class ResourceIndex {

	private final HashMap<String, Integer> indexMap = new HashMap<String, Integer>();

	public void indexKeys(int resourceId, Collection<String> keys)
	{
		for (String key : keys) {
			indexMap.put(key, resourceId);
		}
	}

	public void clearIndex()
	{
		indexMap.clear();
	}

	public RuleSet load(String resKey, ConversationParser parser, Resources resources)
	{
		// If the resource has already been loaded, simply return the loaded resource.
		if (parser.isLoaded(resKey)) {
			return parser.get(resKey);
		}

		AssetResolver resolver = new AssetResolver(resources.getAssets(), resources);
		ConversationContext context = new ConversationContext(resolver);

		// Find the resource id for the key.
		Integer resourceId = indexMap.get(resKey);
		if (resourceId == null) {
			resolver.release();
			return null;
		}

		try {
			// Parse the document.
			parser.parse(context, ResourceLoader.readDecryptedRaw(resources, resourceId));
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// Free up resources used in the parse.
		resolver.release();

		return parser.get(resKey);
	}
}
