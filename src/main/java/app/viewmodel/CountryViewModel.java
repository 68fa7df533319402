package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.model.SearchModel;
import app.api.CountryRepository;

import java.util.List;

public final class CountryViewModel extends ViewModel
{
	private final CountryRepository repository;

	private final MutableLiveData<List<SearchModel>> countries;


	/**
	 * The live data is taken from the repository once. getResults always returns this object,
	 * and search never replaces it.
	 */
	public CountryViewModel()
	{
		repository = new CountryRepository();
		countries = repository.getResults();
	}



	public final void clear()
	{
		repository.cancel();
	}


	public final MutableLiveData<List<SearchModel>> getResults()
	{
		return countries;
	}


	public final void search(String filter)
	{
		repository.search(filter);
	}
}
