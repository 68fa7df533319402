package app.viewmodel;

import androidx.lifecycle.r;
import androidx.lifecycle.x;

import app.model.SearchModel;
import app.api.CountryRepository;

import java.util.List;

public final class CountryViewModel extends x
{
	private final CountryRepository repository;

	private final r<List<SearchModel>> countries;


	/**
	 * The live data is taken from the repository once. getCountries always returns this object,
	 * and search never replaces it.
	 */
	public CountryViewModel()
	{
		repository = new CountryRepository();
		countries = repository.getCountries();
	}



	public final void clear()
	{
		repository.clear();
	}


	public final r<List<SearchModel>> getCountries()
	{
		return countries;
	}


	public final void search(String filter)
	{
		repository.search(filter);
	}
}
