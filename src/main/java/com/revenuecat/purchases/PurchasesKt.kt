/*
 * Maps a Purchases.AttributionNetwork to the common AttributionNetwork with the same serverValue;
 * first() throws NoSuchElementException if none matches.
 */
@file:JvmName("PurchasesKt")

package com.revenuecat.purchases

import com.revenuecat.purchases.common.attribution.AttributionNetwork

fun Purchases.AttributionNetwork.convert() =
    AttributionNetwork.values().first { it.serverValue == this.serverValue }
