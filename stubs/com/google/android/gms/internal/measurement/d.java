package com.google.android.gms.internal.measurement;

/** Stand-in for a measurement listener type under a short name no served build holds; LocationClientApi names it. */
public interface d {
}
