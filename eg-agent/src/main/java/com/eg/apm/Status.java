package com.eg.apm;

/**
 * States of a monitored component: its mode (how its data reaches the agent), whether it or one
 * of its entities is new, and whether its profiler is heart-beating.
 */
public enum Status {
	NONE,
	NEW_COMPONENT,
	NEW_ENTITY,
	MANAGED_ALREADY,
	MANAGED_OFFLOAD,
	MANAGED_NON_OFFLOAD,
	HEART_BEATING,
	NO_HEART_BEATING
}
