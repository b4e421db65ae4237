/*
 * Bounded map that drops its least recently used entry when an insert exceeds capacity, and can
 * keep dropped values in a capped FIFO list. Reads count as use because the backing LinkedHashMap
 * runs in access order. put, get, remove and clear lock on the map itself.
 */
package com.dorrafen.adlib.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LRUCache {
	private LinkedHashMap map;
	private int cacheSize;
	private final int maxOverflowSize;
	private List<Object> overflow;

	private static final float hashTableLoadFactor = 0.75f;

	/**
	 * LRUCache constructor * @param cacheSize the number of items that the
	 * cache is to hold
	 */
	public LRUCache(int cacheSize) {
		maxOverflowSize = 0;
		create(cacheSize, 0);
	}

	public LRUCache(int cacheSize, int overflowSize) {
		maxOverflowSize = overflowSize;
		create(cacheSize, overflowSize);
	}

	private void create(int cacheSize, int overflowSize) {
		this.cacheSize = cacheSize;
		if (overflowSize > 0) {
			overflow = new ArrayList<Object>(overflowSize);
		}
		// A cacheSize of 60 gives ceil(60 / 0.75) + 1 = 81, which keeps 60 entries under the
		// resize threshold.
		int hashTableCapacity = (int) Math.ceil(cacheSize / hashTableLoadFactor) + 1;
		map = new LinkedHashMap(hashTableCapacity, hashTableLoadFactor, true) {
			protected boolean removeEldestEntry(Map.Entry eldest) {
				boolean result = false;
				// Called after each put: once the map holds one entry over cacheSize, the eldest
				// is dropped, and its value joins overflow only while that list has room.
				if (size() > LRUCache.this.cacheSize) {
					if (LRUCache.this.getMaxOverflowSize() > 0 && LRUCache.this.overflow.size() < LRUCache.this.getMaxOverflowSize()) {
						LRUCache.this.overflow.add(eldest.getValue());
					}
					result = true;
				}
				return result;
			}
		};
	}

	public void clear() {
		synchronized (map) {
			map.clear();
		}
	}

	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	public Object get(Object key) {
		synchronized (map) {
			return map.get(key);
		}
	}

	public Collection<Map.Entry> getAll() {
		synchronized (map) {
			return new ArrayList<Map.Entry>(map.entrySet());
		}
	}

	public Object getFromOverflow() {
		Object obj = null;
		// Returns the oldest overflow value first, or null when overflow is disabled or empty; the
		// list exists only when the constructor got a positive overflowSize.
		if (this.maxOverflowSize != 0 && this.overflowSize() > 0) {
			obj = this.overflow.remove(0);
		}
		return obj;
	}

	public int getMaxOverflowSize() {
		return maxOverflowSize;
	}

	public int overflowSize() {
		return (maxOverflowSize == 0) ? 0 : overflow.size();
	}

	public void put(Object key, Object value) {
		synchronized (map) {
			map.put(key, value);
		}
	}

	public Object remove(Object key) {
		synchronized (map) {
			return map.remove(key);
		}
	}

	public int size() {
		return map.size();
	}

	public int usedEntries() {
		synchronized (map) {
			return map.size();
		}
	}
}
