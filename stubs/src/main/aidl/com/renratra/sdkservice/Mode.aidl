// Stand-in: the USB mode type of the other app's SDK service (com.renratra.sdkservice).
package com.renratra.sdkservice;

parcelable Mode;
