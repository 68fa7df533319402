package app.network;

import java.util.Collection;

/**
 * Class to check Null of given Objects
 */
public final class NullChecks {

    /**
     * Check whether the given object is a null object
     *
     * @param object is the given object whether null or not
     * @return boolean isNull
     */
    public static final boolean isNull(final Object object) {
        // Only a null reference counts; any non-null object returns false.
        return object == null;
    }

    /**
     * Check whether the given object is a not null object
     *
     * @param object is the object to be checked for null
     * @return boolean isNotNull
     */
    public static final boolean isNotNull(final Object object) {
        // Defined through isNull so that the two always give opposite answers.
        return !isNull(object);
    }

    /**
     * Check if the given String object is null or not
     *
     * @param value is the string
     * @return boolean isNull
     */
    public static final boolean isNullOrEmptyString(String value) {
        // Compares the value with null as well as empty
        return value == null || value.length() == 0;
    }

    /**
     * Check if the given collection is null
     *
     * @param collection is the collection of any type
     * @return boolean isNull
     */
    public static final boolean isNullCollection(Collection<?> collection) {
        // An empty collection returns false here; use isEmptyCollection to treat empty the same as
        // null.
        return collection == null;
    }

    /**
     * Check if the collection is either null or empty
     *
     * @param collection is the collection of any type
     * @return boolean isNull or isEmpty
     */
    public static final boolean isEmptyCollection(Collection<?> collection) {
        // The null check runs first, so isEmpty is never called on null. Both null and empty
        // return true.
        return isNullCollection(collection) || collection.isEmpty();
    }
}
