/*
 * Reverse-geocodes an AddressModel from the intent on the worker thread and reports back through a
 * ResultReceiver. The first address is split into pin code, city, state and country. Each part is
 * removed from the address text, and the rest, without commas, becomes the street. Success sends
 * code 3 with the updated model under key "13".
 */
package com.ralnovia.android.services.get;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ResultReceiver;

import app.model.AddressModel;

import kotlin.text.Regex;

import core.lib.log.util.AppLogger;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The superclass name labels the worker thread that runs onHandleIntent.
 */
public final class GetAddressService extends IntentService { public GetAddressService(){super(GetAddressService.class.getSimpleName());}
    @Override protected void onHandleIntent(Intent intent){Geocoder geoCoder; List<Address> addressLocation=null; ResultReceiver receiver; Address address=null;
        if((intent!=null)){receiver=intent.getParcelableExtra("15");
            // The intent must carry an AddressModel under "13", because its coordinates are read
            // without a null check.
            AddressModel model=intent.getParcelableExtra("13");
            geoCoder=new Geocoder(this, Locale.getDefault());
            AppLogger.log(model.getLatitude()+" "+model.getLongitude());
            // Only one result is requested. On IOException the receiver gets code 0 with an empty bundle.
            try {addressLocation=geoCoder.getFromLocation(model.getLatitude(),model.getLongitude(),1);
                // Code 0 with an empty bundle is also sent when no address comes back. A null
                // first address sends nothing.
                if((addressLocation!=null&&addressLocation.size()>0)){ address=addressLocation.get(0);
                    if(address!=null){String full=address.getAddressLine(0);
                        if((full==null&&(address.getAddressLine(1)!=null))||((full!=null&&(full.length()<10))&&(address.getAddressLine(1)!=null))){full=address.getAddressLine(1);}
                    // Each part is cut from the text literally.
                    if((address.getPostalCode()!=null)){model.setPinCode(address.getPostalCode()); if(full!=null)full=full.replace(model.getPinCode(),"");}
                    if((address.getLocality()!=null)){model.setCity(address.getLocality()); if(full!=null)full=full.replace(model.getCity(),"");}
                    if((address.getAdminArea()!=null)){model.setState(address.getAdminArea());if(full!=null)full=full.replace(model.getState(),"");}
                    if((address.getCountryName()!=null)){model.setCountry(address.getCountryName());if(full!=null)full=full.replace(model.getCountry(),"");}
                    // Every comma is removed, but the spaces around it stay. For example, "5 Main
                    // St, , " becomes "5 Main St  ".
                    if(full!=null)model.setStreet(new Regex(",").replace(full,""));
                    if((receiver!=null)){Bundle bundle=new Bundle();
                        // The updated model is sent only when a receiver was supplied.
                        bundle.putParcelable("13", model); receiver.send(3, bundle);}}}
            else if(receiver!=null){receiver.send(0, new Bundle());}} catch ( IOException ignored){if(receiver!=null)receiver.send(0, new Bundle());}}}}
