/*
 * Declares an empty package-private class with no fields or methods.
 */
package it.dralefen.sdk.internal;

class DralefenSearchHistoryDatabaseSQL {
}
