/*
 * Each subclass reports the integer view type for its row.
 */
package it.dralefen.sdk.internal;

abstract class DralefenSearchResultModel_Base {

    abstract int getViewType();
}
