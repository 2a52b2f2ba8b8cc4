/*
 * Static helpers that turn stored observation data into strings and maps for display and for
 * posting. constructNetworkStr reads every saved network plus the user's profession and
 * report-visibility preference to build a bracketed, comma-separated id list. loadOfficialNota
 * looks up the official pest-crop for an observation, then uses findCharacteristicsByPestCrop and
 * the meto list from MetoService to pair each ";" group of the stored notation with a meto and
 * each value with a characteristic, purely by position. getValueToDisplay maps a stored notation
 * code back to its official name when the meto has no numeric bounds.
 */
package com.melrera.companion.utils;

import android.content.Context;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.entity.Meto;
import com.melrera.companion.entity.Network;
import com.melrera.companion.entity.Observation;
import com.melrera.companion.entity.PestCrop;
import com.melrera.companion.entity.PestCropNota;
import com.melrera.companion.entity.User;
import com.melrera.companion.service.MetoService;
import com.melrera.companion.service.NetworkService;
import com.melrera.companion.service.NotationService;
import com.melrera.companion.service.PestService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class ObservationUtils {

	/**
	 * Returns ids as "[id]" joined by commas, e.g. networks 3 and 7 give "[3],[7]", or
	 * "[0],[3],[7]" for a grower; the result is never empty because both branches fall back to
	 * "[0]". user is dereferenced, so it has to be non-null.
	 */
	public static String constructNetworkStr(Context context, User user) {
		String networkStr = "";
		
		List<Network> networkList = NetworkService.getInstance(context).findAll();
			
		// Add all networks selected
		if (networkList != null && networkList.size() > 0) {
			
			for (Network network : networkList) {
				if (!networkStr.isEmpty()) {
					networkStr += ",";
				}
				networkStr += "[" + network.getId() + "]";
			}
			
		}
    	
		// Include "[0]" if report visibility is 0 or if Profession is "Grower" or "Other"
		if (ApplicationContext.PROFESSION_GROWER.equals(user.getProfession()) || 
			ApplicationContext.PROFESSION_OTHER.equals(user.getProfession()) || 
			ApplicationContext.farmerPreferences.reportVisibility().get().equals(0L)) {
			
			// "[0]" is put in front so it is always the first entry of the list.
			if (!networkStr.isEmpty()) {
				networkStr = "[0]," + networkStr;
			} else {
				networkStr = "[0]";
			}
			
		} else {
			
			// Check empty list, if empty add [0]
			if ("".equals(networkStr)) {
				networkStr = "[0]";
			}
			
		}
		return networkStr;
	}
	
	/**
	 * Each comma item loses its first and last character, so "[A],[B]" gives ["A","B"]; every item
	 * therefore needs at least two characters. The returned list always has at least one element.
	 */
	public static ArrayList<String> findCharacteristicsByPestCrop(PestCrop pestCrop) {
		ArrayList<String> characteristicList = new ArrayList<>();
		
		// Check null
		if (pestCrop.getCharacteristicList() != null) {
			String[] characteristics = pestCrop.getCharacteristicList().split(",");
			for (int i = 0; i < characteristics.length; i++) {
				characteristicList.add(characteristics[i].substring(1, characteristics[i].length() - 1));
			}
		}
	
		// Check empty
		if (characteristicList.isEmpty()) {
			characteristicList.add("");
		}
		return characteristicList;
	}
	
	/**
	 * Result is keyed by meto code, then by characteristic, in posting order. For characteristics
	 * [A,B], metos M1,M2 and nota "[1],[2];[3],[4]" it gives {M1:{A=1,B=2}, M2:{A=3,B=4}}. An
	 * official meto list of "-1" or no matching pest-crop yields an empty map. The observation's
	 * official nota must be non-null.
	 */
	public static LinkedHashMap<String, LinkedHashMap<String, String>> loadOfficialNota(Context context, Observation observation) {
		LinkedHashMap<String, LinkedHashMap<String, String>> characteristicValueByMeto = new LinkedHashMap<>();
		
		// Get PestCrop posted
		PestService pestService = PestService.getInstance(context);
		PestCrop pestCropPosted = pestService.findOfficialPestCropByCropPestStageAndCountryCode(observation.getCropCode(), observation.getPestCode(), observation.getGrowthstageCode(), ApplicationContext.COUNTRY_CODE);
		
		if (pestCropPosted != null && !"-1".equals(pestCropPosted.getOfficialMetoList())) {
				
			// Extract MeTo to display
			ArrayList<Meto> metoList = MetoService.getInstance(context).extractMetoList(pestCropPosted);
			
			// Get characteristics posted
			ArrayList<String> characteristicList = findCharacteristicsByPestCrop(pestCropPosted);

			// Get Official note posted
			String officialNotePost = observation.getOfficialNota();
			// Group i is paired with metoList.get(i), so the meto list needs at least as many
			// entries as there are groups.
			String[] notesArr = officialNotePost.split(";");
			ArrayList<String> noteList = new ArrayList<>(Arrays.asList(notesArr));
			
			if (!noteList.isEmpty()) {
				for (int i = 0; i < noteList.size(); i++) {
					String value = noteList.get(i);
					// Removes every square bracket before splitting, so "[1],[2]" becomes the
					// values "1" and "2".
					String[] valuesArr = value.replaceAll("[\\[\\]]", "").split(",");
					ArrayList<String> foundNotes = new ArrayList<>(Arrays.asList(valuesArr));
					
					// A group whose value count differs from the characteristic count is skipped,
					// not padded, and its meto gets no entry.
					if (characteristicList.size() == foundNotes.size()) {
						LinkedHashMap<String, String> characteristicValueMap = new LinkedHashMap<>();
						for (int j = 0; j < characteristicList.size(); j++) {
							characteristicValueMap.put(characteristicList.get(j), foundNotes.get(j));
						}
						characteristicValueByMeto.put(metoList.get(i).getCode(), characteristicValueMap);
					}
				}
			}
		}
		
		return characteristicValueByMeto;
	}
	
	/**
	 * Integer.valueOf throws NumberFormatException for null, non-digits and values outside int
	 * range, so all of these give false; "+5" and "-5" give true.
	 */
	public static boolean isInt(String param) {
	    try {
	        Integer.valueOf(param);
	        return true;
	    } catch (NumberFormatException e) {
	        return false;
	    }
	}

	/**
	 * Null or empty value gives "N/A". Otherwise only metos with neither a min nor a max are
	 * searched, and the first official notation whose code equals value supplies its name; with no
	 * match the raw value is returned unchanged.
	 */
	public static String getValueToDisplay(Context context, PestCrop pestCrop, String value) {
		ArrayList<Meto> metoList = MetoService.getInstance(context).extractMetoList(pestCrop);

		if (value != null && value.isEmpty() == false) {
			for (Meto meto : metoList) {
				if (meto.getMinValue() == null && meto.getMaxValue() == null) {
					NotationService notationService = NotationService.getInstance(context);
					List<PestCropNota> pestCropNotaList = notationService.findOfficialByCropAndPestAndMetoAndCountry(pestCrop.getCrop().getCode(), pestCrop.getPest().getCode(), meto.getCode(), ApplicationContext.COUNTRY_CODE);
					for (PestCropNota pestCropNota : pestCropNotaList) {
						if (pestCropNota.getNota().getCode().equals(value)) {
							return pestCropNota.getNota().getName();
						}
					}
				}
			}
			return value;
		} else {
			return "N/A";
		}
	}
}
