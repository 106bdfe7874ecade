/*
 * Stand-in for the GrowthPush SDK's environment (a push service, not rebuilt here).
 */
package com.growthpush.model;

public enum Environment {
    development, production
}
