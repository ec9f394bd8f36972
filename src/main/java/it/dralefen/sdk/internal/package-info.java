/**
 * Places this package under the NonNullByDefault annotation from the nullability package.
 */
@NonNullByDefault
package it.dralefen.sdk.internal;

import it.dralefen.sdk.internal.nullability.NonNullByDefault;
