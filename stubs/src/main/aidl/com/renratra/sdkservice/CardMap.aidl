// Stand-in: the card result type of the other app's SDK service (com.renratra.sdkservice).
package com.renratra.sdkservice;

parcelable CardMap;
