package com.ralnovia.android.ui.activities

import app.model.DistanceModel

// Type token for serializing an array of distance records
internal class LocationArrayTypeToken: com.google.gson.reflect.TypeToken<Array<DistanceModel>>()
