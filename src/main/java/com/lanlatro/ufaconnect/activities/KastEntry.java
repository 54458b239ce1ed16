package com.lanlatro.ufaconnect.activities;

/**
 * An entry of KastItemRegistry. The registry only stores and hands back entries; no caller reads
 * a member of one.
 */
public class KastEntry {
}
