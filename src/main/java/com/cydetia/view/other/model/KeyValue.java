package com.cydetia.view.other.model;

/** A key and its value. */
public class KeyValue<K, V> {

	/**
	 * equals and hashCode are Object's, so two pairs only match when they are the same object.
	 */
	public K key;
	public V value;

	public KeyValue(K key, V value) {
		this.key = key;
		this.value = value;
	}
}
