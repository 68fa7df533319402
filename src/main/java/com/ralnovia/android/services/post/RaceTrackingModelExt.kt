package com.ralnovia.android.services.post

import app.model.CheckPoint
import app.model.RaceTrackingModel

/** The race's check points, under the name TrackingService reads them by. */
val RaceTrackingModel.CheckPoints: Array<CheckPoint>
    get() = checkpoints
