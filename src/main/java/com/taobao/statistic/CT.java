/*
 * Declares the fixed set of control kinds as plain constants, with no fields or behavior of their
 * own.
 */
package com.taobao.statistic;

/**
 * The control type of a click event; its name heads the event name ("Button-label").
 * TBUserTrackProxy finds the constants by their field names.
 */
public enum CT {
    Bar, Browser, Button, Check, Combo, Dialog, Frame, HypeLink, Image, List, ListItem, Map, Menu, MenuItem,
    NavigationBar, Option, SlideBar, SlideShow, Tab, Text, Textarea
}
