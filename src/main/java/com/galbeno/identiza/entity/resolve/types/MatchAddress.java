package com.galbeno.identiza.entity.resolve.types;

import com.galbeno.identiza.entity.resolve.utils.EditDistance;
import com.galbeno.identiza.entity.resolve.utils.NYSIIS;
import com.galbeno.identiza.wordlist.RuleSet;
import com.galbeno.identiza.wordlist.WordList;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 *This class acts to standardise, create keys and calculate the match score of addresses.
 *<br>
 *<br>== Key Generation==</br>
 *<br>There are three different ways the keys are generated from an address:</br>
 *<li> A PO box: the box number followed by the keys of the remaining words.
 *<li> A street type is found: the street number (or each number of a range), the street words before
 *the street type and the city words after it. The unit number is also keyed with the street and city.
 *<li> No street type: the street number followed by all the words after it.
 *<br>
 *<br> Known Limitations </br>
 *<br>Can not parse a building or business name and separate from the street part of the address</br>
 */
public class MatchAddress extends MatchBase implements Serializable {

		static Logger logger = Logger.getLogger("com.identiza");

	
	public MatchAddress(String fileRule, int minWidth, int maxWidth) throws Exception {
		super(fileRule, minWidth, maxWidth);
	}

	
	
	public MatchAddress(String fileRule, int minWidth, int maxWidth, int start, int end, int gradient,
			String keyField) throws Exception {
		super(fileRule, minWidth, maxWidth, "ADDRESS");
		this.gradient = gradient;
		
	}

	
	public MatchAddress(String fileRule) {
		super(fileRule);
		
	}
	
	
	@Override
	public double calculateComparisonScore(Standardized stdBase, Standardized stdComp,boolean isSearch,boolean asContent ) {
		return stdBase.compare(stdComp,getRuleAnon(), getRuleCv(),isSearch,asContent);

	}

	
	/**
	 * This makes the words into a standardized address object. 
	 * 
	 * @param words
	 */
	@Override
	public Standardized standardise(String text, String[] words)
	{
		
		return new StandardAddress(words,getRuleAnon(), getRuleLookup(),gradient,ruleFunction);
		
	}
	
	
	/**
	 *
	 *This method generates keys to match addresses based on the number position.
	 *
	 * @param values text that needs to be encoded
	 * @return Collection of possible keys
	 */
	public  Collection<String> getKeys(Object values,boolean relaxedRules,boolean isSearch) {
		//If the value is a single string then it is turned into an array of one value.
		Set<String> keys = new HashSet<String>();
		String fullValue="";
		if ( values instanceof String ) {values = new String[] {(String)values};}			
			//All the values are joined into the full address.
				for(int j=0; j<((String[])values).length; j++) {
					if (((String[])values)[j]!=null){
						fullValue=fullValue+" "+((String[])values)[j];
						
					}
				}
			fullValue=fullValue.trim();

			//Splits the address into the words.
			String words[] = WordList.split(fullValue);
			
			//These words are used to locate.
			String[] pobox = new String[] {"BOX","POBOX","PO","PBOX"};
			String[] streetnames = new String[]{"ALLEY",	"ALY",	"APR",	"APPROACH",	"AUTOBAHN",	"AUTO-ESTRADA",	"AUTOROUTE",	"AUTOSTRADA",	"AUTOSTRASSE",	"AVE",	"AVENUE",		"BAY",	"BLVD",	"BOULEVARD",	"BYP",	"BYPASS",	"BYWAY",	"CANYON",	"CAUSEWAY",	"CIR",	"CIRC",	"CIRCLE",	"CIRCUS",	"CLOSE",	"COURT",	"COVE",	"CRES",	"CRESCENT",	"CROFT",	"CSWY",	"CT",	"CULS-DE-SAC ",	"CV",	"CYN",	"DELL",	"DR",	"DRIVE",	"ESP",	"ESPLANADE",	"EXPRESSWAY",	"EXPY",	"FREEWAY",	"FRONTAGE",	"FWY",	"GARDENS",	"GARTH",	"GATE",	"GDNS",	"GRADE",	"GREEN",	"GRN",	"GROVE",	"GRV",	"HEIGHTS",	"HIGHLANDS",	"HIGHWAY",	"HILL",	"HL",	"HTS",	"HWY",	"KEY",	"KNL",	"KNOLL",	"LANE",	"LAWN",	"LN",	"LOOP",	"MANOR",	"MEWS",	"MNR",	"MOTORWAY",	"MOUNT",	"MT",	"MTRWY",	"MWAY",	"NENE",	"NOOK",	"OVAL",	"PARADE",	"PARK",	"PARKWAY",	"PASSAGE",	"PATHWAY",	"PDE",	"PIKE",	"PKWY",	"PL",	"PLACE",	"PLAZA",	"PLZ",	"PROM",	"PROMENADE",	"PSGE",	"PTHWY",	"QUADRANT",	"QUAY",	"RD",	"RISE",	"ROAD",	"ROW",	"SPUR",	"SQ",	"SQUARE",	"ST",	"STRA",	"STRAVENUE",	"STREET",	"TCE",	"TER",	"TERRACE",	"TPK",	"TRACE",	"TRAIL",	"TRCE",	"TRL",	"TURNPIKE",	"VALE",	"VIEW",	"VW",	"WALK",	"WAY"}	;
			int poboxpos = EditDistance.findToken(words, pobox);
			int streetTypePos = EditDistance.findToken(words, streetnames);
			int flatpos = EditDistance.findToken(words, new String[] {"FLAT","FL","UNIT","U","APT","APARTMENT","SHOP","BUILDING","BLDG","SUITE","SUITES","/"}  );
			String city="";
			if (poboxpos>-1) {
				//Find the number for the PO box
				for(int i=1+poboxpos;i<words.length;i++){
					//The box number is the first word after the box word starting with a digit.
					if ("0123456789".contains(""+words[i].charAt(0)) ) {
						if (words.length>i+1) {
							for(int w=i+1;w<words.length;w++){
								city=city+this.getKey(words[w])+":";
							}
						}
						if (city.length()>0){city=city.substring(0, city.length()-1);}
						keys.addAll(allCombs("PO"+words[i]+city,this.partialKeys,false,minWidth, maxWidth));
						return keys;
					}
				}	
				return keys;

			} else if (streetTypePos>-1) {
				//This means a street type had been found so go based on that value.
				String streetnumber="";
				int streetnumberpos=-1;
				String unitnumber="";
				//The unit word is followed by the unit number.
				if (flatpos>-1 && words.length>flatpos+1) {
					//Always use the unit number
					unitnumber = words[flatpos+1];
				} else {
					flatpos=-2;
				}	
				for(int i=2+flatpos;i<streetTypePos;i++){
					if ("0123456789".contains(""+words[i].charAt(0)) ) {
						streetnumberpos=i;
						if (words[i].contains("\\") || words[i].contains("/")) {
							String[] numberparts = words[i].split("\\\\|/");
							streetnumber = numberparts[0];
							if (numberparts.length>1) {
								unitnumber = numberparts[1];
							}
						} else {
							streetnumber = words[i];
						}
						break;
					}
				}
	
				
				String street="";
				if (words.length>streetnumberpos) {
					for(int k=streetnumberpos+1; k<streetTypePos; k++){
						street = street+this.getKey(words[k])+":";
					}
				}

				if (street.length()>0){street=street.substring(0, street.length()-1);}
				
				if (words.length>streetTypePos) {
					for(int w=streetTypePos+1;w<words.length;w++){
						city=city+this.getKey(words[w]);
					}
				}
				
				if(streetnumber.contains("-")) {
					//Can contain a range of street numbers e.g. 1-101 Main road. = create all together.
					String[] numbers = streetnumber.split("-");
					if (numbers.length>1) {
						try {
							int startNum = EditDistance.niceParseInt(numbers[0]);
							int	endNum = EditDistance.niceParseInt(numbers[numbers.length-1]);
							for (int num = startNum; num<=endNum; num++){
								keys.add(num+street+city);
							}
						}catch(NumberFormatException e) {}
						
					} else {
						keys.add(streetnumber+street+city);
					}
				} else {
					keys.add(streetnumber+street+city);
				}
				
				//Also add the unit number with the street and city.
				if (unitnumber.length()>0){
					keys.add(unitnumber+ street+ city);
				}
				return keys;
				
			} else {
				//There is no street type or po box. There is probably still a number.
				//Try finding it.
				int streetnumberpos = -1;
				String unitnumber="";
				String streetnumber="";
				//The unit word is followed by the unit number; the search for the street number starts after it.
				if (flatpos>-1 && words.length>flatpos+1) {
					unitnumber = words[flatpos+1];
				} else {
					flatpos=-2;
				}
				
				if (streetTypePos==-1) {
					streetTypePos=words.length;
				}
				
				for(int i=2+flatpos;i<streetTypePos;i++){ 
					if ("0123456789".contains(""+words[i].trim().charAt(0)) ) {
						streetnumberpos=i;
						if (words[i].contains("\\") || words[i].contains("/")) {
							String[] numberparts = words[i].split("\\\\|/");
							streetnumber = numberparts[0];
							if (numberparts.length>1) {
								unitnumber = numberparts[1];
							}
						} else {
							streetnumber = words[i];
						}
						break;
					}
				}
					
				String streetAndCity="";
				//Key all the words after the street number
				if (words.length>streetnumberpos) {
					for(int k=streetnumberpos+1; k<words.length; k++){
						streetAndCity = streetAndCity+this.getKey(words[k])+":";
					}
				}
				if (streetAndCity.length()>0){streetAndCity=streetAndCity.substring(0, streetAndCity.length()-1);}
	
				if(streetnumber.contains("-")) {
						//Can contain a range of street numbers e.g. 1-101 Main road. = create all together.
						String[] numbers = streetnumber.split("-");
						if (numbers.length>1) {
							int	startNum = EditDistance.niceParseInt(numbers[0]);
							int	endNum = EditDistance.niceParseInt(numbers[numbers.length-1]);
							for (int num = startNum ; num<=endNum; num++){
								keys.add(num+streetAndCity);
							}
						} else {
							keys.add(streetnumber+streetAndCity);
						}
				} else {
					keys.add(streetnumber+streetAndCity);
				}
				
				//Also add just the unit number and the street.
				if (unitnumber.length()>0){
					keys.add(unitnumber+streetAndCity);
				}
				return keys;
			}

		
	}
	
	
	/**
	 *This method encodes a word with NYSIIS. Numbers are returned unchanged.
	 *
	 * @param in text that needs to be encoded
	 * @return Encoded string value
	 */
	@Override
	public  String getKey(String in ) {
		if ("0123456789".contains(in.substring(0, 1))){
			//Dont match to the anonymous rules
			return in;
		}

		if (( !in.equals("null") && in.length() > 3 && this.getKeyAnon()==null) || (this.getKeyAnon()!=null && this.getKeyAnon().isUsefulForComparison(in, 2))) {
			return NYSIIS.encode(in.toUpperCase().trim().replaceAll("[^A-Z0-9]", ""));
		}
		//Not important enough. Never add into the keys.
		return "";
	}

	///For testing only
	public static void main(String[] args) {
		MatchAddress ma = new MatchAddress("");
		ma.minWidth=2;
		ma.maxWidth=2;
		ma.setRuleSet(RuleSet.emptyRuleSet());
		
		System.out.println(ma.getKeys("Unit 20 1 Daly St DARWIN NT 800",false));
		System.out.println(ma.getKeys("Unit 20 1 Daly St DARWIN NT 800",false));

	}







	
 
}
