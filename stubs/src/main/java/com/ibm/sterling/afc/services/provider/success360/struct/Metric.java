package com.ibm.sterling.afc.services.provider.success360.struct;

/**
 * Stand-in for the platform's success360 Metric: one named numeric measurement.
 */
public class Metric {

	private final String name;
	private final long value;

	public Metric(String name, long value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public long getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
