/*
 * An empty interface declaring no methods, so implementing it adds no behavior.
 */
package com.syrovia.manager;

public interface IDzManager {
}
