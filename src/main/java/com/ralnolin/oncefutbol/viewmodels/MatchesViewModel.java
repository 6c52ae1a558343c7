/*
 * Holds championship lists, a selected-league value and a Long as LiveData in an AndroidViewModel,
 * so they outlive configuration changes and are shared by every observer of the same ViewModel
 * instance. Each getter returns the mutable holder itself, so any caller can both observe and set
 * values; the class does no loading or transformation of its own.
 */
package com.ralnolin.oncefutbol.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.ralnolin.oncefutbol.entidades.Championship;

import java.util.List;

public class MatchesViewModel extends AndroidViewModel {
    /**
     * Starts with no value, so observers receive nothing until some caller sets it.
     */
    private MutableLiveData<String> selectedLeague = new MutableLiveData<>();
    /**
     * Each list holder starts unset, so getValue returns null until a caller posts a list.
     */
    private MutableLiveData<List<Championship>> championships = new MutableLiveData<List<Championship>>();
    private MutableLiveData<List<Championship>> liveChampionships = new MutableLiveData<List<Championship>>();
    private MutableLiveData<List<Championship>> schedChampionships = new MutableLiveData<List<Championship>>();
    private MutableLiveData<Long> liveSchedChampSyncTime = new MutableLiveData<Long>();
    private MutableLiveData<List<Championship>> finishedChampionships = new MutableLiveData<List<Championship>>();
    private MutableLiveData<List<Championship>> tableResultsChampionships = new MutableLiveData<List<Championship>>();

    public MatchesViewModel(Application application) {
        super(application);
    }

    public MutableLiveData<String> getSelectedLeague() {
        return selectedLeague;
    }

    public MutableLiveData<List<Championship>> getChampionships() {
        return championships;
    }

    public MutableLiveData<List<Championship>> getLiveChampionships() {
        return liveChampionships;
    }

    public MutableLiveData<List<Championship>> getSchedChampionships() {
        return schedChampionships;
    }

    public MutableLiveData<Long> getLiveSchedChampSyncTime() {
        return liveSchedChampSyncTime;
    }

    public MutableLiveData<List<Championship>> getFinishedChampionships() {
        return finishedChampionships;
    }

    public MutableLiveData<List<Championship>> getTableResultsChampionships() {
        return tableResultsChampionships;
    }
}
