package com.oblevia.permissionManagerViews;

/**
 * Holder of a screen's runtime-permission requests; no screen makes any yet.
 */
public class PermissionManagerInstance {
}
