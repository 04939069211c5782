/*
 * Wraps a native route extension through a raw pointer and an ownership flag, and each instance
 * method passes that pointer to a JNI call. The static factories return null when the native side
 * yields a zero pointer. Otherwise they return an owning wrapper, which delete or finalization
 * releases once. getRouteProperties keeps a cache of property controllers keyed by route
 * identifier. On each call it first trims the cache to the extension's current route list, then
 * reuses a cached entry or fetches a new one. Policy maps its constants to the integers the native
 * calls expect.
 */
package com.obsatro.navkit.map.extension.routes;

import com.obsatro.navkit.map.InvalidExtensionId;
import com.obsatro.navkit.map.InvalidUri;
import com.obsatro.navkit.map.Map;

import java.math.BigInteger;

public class RouteExtension {
    // Identifier to RoutePropertiesController map.
    private final java.util.HashMap<BigInteger, RoutePropertiesController> mRoutePropertiesList = new java.util.HashMap<>();
    /**
     * When true, delete frees the native object; when false, delete only detaches from it.
     */
    protected transient boolean swigCMemOwn;
    /**
     * Zero means released or never attached; methods called then still pass zero to the native
     * side.
     */
    private transient long swigCPtr;

    public RouteExtension(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    /**
     * A null wrapper maps to 0, the same value delete leaves in swigCPtr.
     */
    public static long getCPtr(RouteExtension obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    @Override
    protected void finalize() {
        delete();
    }

    /**
     * Clearing swigCMemOwn before freeing, and zeroing the pointer afterwards, makes repeated
     * calls free nothing; an explicit delete followed by finalize frees only once.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                TomTomNavKitMapExtensionRoutesJNI.delete_RouteExtension(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    // Copies the identifiers of the given vector into a list.
    private static java.util.List<BigInteger> getRouteIdentifierCollection(RouteIdentifierVector ids) {
        java.util.List<BigInteger> result = new java.util.ArrayList<>();
        // An empty vector yields an empty list.
        for (int i = 0; i < ids.size(); i++) {
            result.add(ids.get(i));
        }

        return result;
    }

    /**
     * Example: the cache holds {1, 2}, the extension reports {2, 3} and routeId is 3. retainAll
     * drops 1, 3 is missing so it is fetched and cached, leaving {2, 3}. An id not in the current
     * list is still fetched and cached, and the next call prunes it.
     */
    public synchronized RoutePropertiesController getRouteProperties(BigInteger routeId) {
        // Get all identifiers currently held by this extension, and free the vector they came in.
        RouteIdentifierVector routeIds = getRouteIds();
        java.util.List<BigInteger> ids = getRouteIdentifierCollection(routeIds);
        // The owning vector is freed as soon as its values are copied; the list keeps only
        // BigInteger values.
        routeIds.delete();

        // Remove any route property / controller that is no longer part of the extension.
        mRoutePropertiesList.keySet().retainAll(ids);

        // Check whether we can find it in our cache
        RoutePropertiesController item = mRoutePropertiesList.get(routeId);

        // Only a miss reaches the native side; a hit returns the same controller as before.
        if (item == null) {
            // Get route properties from extension;
            item = doGetRouteProperties(routeId);

            // Cache route properties;
            mRoutePropertiesList.put(routeId, item);
        }

        return item;
    }

    /**
     * A zero native pointer yields null rather than an exception; any other pointer gives an
     * owning wrapper.
     */
    public static RouteExtension createWithDefaultStyle(Map map, String uri) throws InvalidUri, Map.LayerNotFound {
        long cPtr = TomTomNavKitMapExtensionRoutesJNI.RouteExtension_createWithDefaultStyle__SWIG_0(Map.getCPtr(map), map, uri);
        return (cPtr == 0) ? null : new RouteExtension(cPtr, true);
    }

    /**
     * Same as the two-argument form, with layer also passed to the native call.
     */
    public static RouteExtension createWithDefaultStyle(Map map, String uri, String layer) throws InvalidUri, Map.LayerNotFound {
        long cPtr = TomTomNavKitMapExtensionRoutesJNI.RouteExtension_createWithDefaultStyle__SWIG_1(Map.getCPtr(map), map, uri, layer);
        return (cPtr == 0) ? null : new RouteExtension(cPtr, true);
    }

    /**
     * Here id selects the extension; unlike the other factories, InvalidExtensionId and
     * IllegalArgumentException are declared.
     */
    public static RouteExtension create(Map map, String id) throws InvalidExtensionId, Map.LayerNotFound, IllegalArgumentException {
        long cPtr = TomTomNavKitMapExtensionRoutesJNI.RouteExtension_create(Map.getCPtr(map), map, id);
        return (cPtr == 0) ? null : new RouteExtension(cPtr, true);
    }

    public void enable() {
        TomTomNavKitMapExtensionRoutesJNI.RouteExtension_enable(swigCPtr, this);
    }

    public void disable() {
        TomTomNavKitMapExtensionRoutesJNI.RouteExtension_disable(swigCPtr, this);
    }

    public void stop() {
        TomTomNavKitMapExtensionRoutesJNI.RouteExtension_stop(swigCPtr, this);
    }

    public void setPolicy(RouteExtension.Policy policy) {
        // A null policy fails on swigValue() before the native call is made.
        TomTomNavKitMapExtensionRoutesJNI.RouteExtension_setPolicy(swigCPtr, this, policy.swigValue());
    }

    public RouteIdentifierVector getRouteIds() {
        // The returned vector owns its native memory, so its delete frees it, as
        // getRouteProperties does.
        return new RouteIdentifierVector(TomTomNavKitMapExtensionRoutesJNI.RouteExtension_getRouteIds(swigCPtr, this), true);
    }

    public RouteIdentifierVector getVisibleRouteIds() {
        return new RouteIdentifierVector(TomTomNavKitMapExtensionRoutesJNI.RouteExtension_getVisibleRouteIds(swigCPtr, this), true);
    }

    public RoutePropertiesController doGetRouteProperties(BigInteger id) {
        // Each call builds a new owning controller, so callers that bypass getRouteProperties get
        // no caching.
        return new RoutePropertiesController(TomTomNavKitMapExtensionRoutesJNI.RouteExtension_doGetRouteProperties(swigCPtr, this, id), true);
    }

    public void setRouteOrder(RouteIdentifierVector order) throws OperationUnavailable {
        TomTomNavKitMapExtensionRoutesJNI.RouteExtension_setRouteOrder(swigCPtr, this, RouteIdentifierVector.getCPtr(order), order);
    }

    public RouteExtensionOverviewCameraOperator createRouteExtensionOverviewCameraOperator() {
        long cPtr = TomTomNavKitMapExtensionRoutesJNI.RouteExtension_createRouteExtensionOverviewCameraOperator(swigCPtr, this);
        // Zero from the native side becomes null.
        return (cPtr == 0) ? null : new RouteExtensionOverviewCameraOperator(cPtr, true);
    }

    public enum Policy {
        kManual,
        kAutomatic;

        public final int swigValue() {
            return swigValue;
        }

        public static Policy swigToEnum(int swigValue) {
            Policy[] swigValues = Policy.class.getEnumConstants();
            // Fast path: the index equals the value when constants are numbered 0, 1 in
            // declaration order, e.g. 1 gives kAutomatic. Otherwise a linear scan runs, and a
            // value such as 5 matching nothing throws.
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
                return swigValues[swigValue];
            for (Policy swigEnum : swigValues)
                if (swigEnum.swigValue == swigValue)
                    return swigEnum;
            throw new IllegalArgumentException("No enum " + Policy.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private Policy() {
            // With the counter starting at 0, kManual gets 0 and kAutomatic gets 1.
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private Policy(int swigValue) {
            this.swigValue = swigValue;
            // Resets the counter so later no-argument constants continue from value + 1.
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private Policy(Policy swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private final int swigValue;

        /**
         * Enum constructors may not read the enum's own non-constant static fields, so the counter
         * lives in this nested class.
         */
        private static class SwigNext {
            private static int next = 0;
        }
    }
}
