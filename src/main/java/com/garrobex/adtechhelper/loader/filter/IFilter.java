package com.garrobex.adtechhelper.loader.filter;

/**
 * This class is used for filterChain.
 */
public interface IFilter<T> {

    /**
     * Represents a single step in a chain Any logic to block the chain
     * continuation should return false and the chain will be display blocked
     * after this point.<br>
     * <b><i>ONLY</i></b> Return true if all checks have passed or none are
     * required.
     *
     * @param data
     *            - representation of a requested container
     * @return true if you did not need to apply any filter or NO filter has
     *         failed. false if any logic failed the test.
     */
    boolean doFilter(T data);
}
