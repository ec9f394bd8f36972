/*
 * Root of the history list entries; each subclass reports its own view type number.
 */
package it.dralefen.sdk.internal;

abstract class DralefenSearchHistoryModel_Base {

    abstract int getViewType();

}
