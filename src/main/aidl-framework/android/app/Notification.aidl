// Declares the framework's parcelable for IWeiposService; read as an include only.
package android.app;

parcelable Notification;
