package com.ralnovia.android.ui.activities

import app.model.RaceTrackingModel

// Type token for serializing the race model
internal class RaceTypeToken: com.google.gson.reflect.TypeToken<RaceTrackingModel>()
