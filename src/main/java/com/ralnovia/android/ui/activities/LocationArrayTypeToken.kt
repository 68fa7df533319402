package com.ralnovia.android.ui.activities

import app.model.DistanceModel

// Type token for serializing an array of distance records
internal class LocationArrayTypeToken: f.b.c.z.a<Array<DistanceModel>>()
