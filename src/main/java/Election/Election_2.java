/*
 * Holds an election's settings (name, description, census, begin and end dates, candidates keyed
 * by id, a blank-vote flag, minimum and maximum vote counts, and vote definitions keyed by id),
 * loaded from or saved to an XML file. Setters and mutators only store values and raise the
 * changed flag. Most getters first call checkInfo, which validates everything once and then clears
 * the flag, so they throw until every required field is set and consistent. loadSettings parses
 * the XML into the fields and then validates, while saveSettings validates and then writes the
 * same element layout back. Both maps are LinkedHashMaps, so name lookups, listing and export
 * follow insertion order.
 */
package Election;

import java.io.File;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Election_2 {
	// General information
	private String name = null;
	private String description = null;
	private String census = null;
	
	// Time information
	private Date begin = null;
	private Date end = null;
	
	// Candidates information
	private HashMap<Integer, CandidateDefinition> candidates = new LinkedHashMap<Integer, CandidateDefinition>();
	/**
	 * Stays null until a setter runs or a votes element is loaded, and checkInfo rejects null.
	 */
	private Boolean blankVotes = null; //  allow blank voting?
	
	// Votes number information
	private Integer minVotes = null;
	/**
	 * checkInfo requires minVotes to be at least 1, and maxVotes to be non-null and no larger than
	 * the number of candidates.
	 */
	private Integer maxVotes = null;
	
	// Votes information
	private HashMap<Integer, VoteDefinition> votes = new LinkedHashMap<Integer, VoteDefinition>();
	
	// Internal usage
	private Boolean changed = true;

	// Check if information has changed to recheck the integrity
	private void checkInfo() {
		// Validation runs only when something changed; the flag starts true, so the first checked
		// getter always validates. Every failure, range errors included, is thrown as
		// NullPointerException.
		if(changed) {
			// Check name
			if(name == null) {
				throw new NullPointerException();
			}
			
			// Check description
			if(description == null) {
				throw new NullPointerException();
			}
			
			// Check census
			if(census == null) {
				throw new NullPointerException();
			}
			
			// Check begin time
			if(begin == null) {
				throw new NullPointerException();
			}
			
			// Check end time
			if(end == null) {
				throw new NullPointerException();
			}


			// Check candidates
			for(Integer cd : candidates.keySet()) {
				// Each candidate validates itself; an empty candidate map passes this loop, but
				// then only a maxVotes of 0 or less gets past the maximum check below.
				candidates.get(cd).checkInfo();
			}
			
			// Check allow blank votes
			if(blankVotes == null) {
				throw new NullPointerException();
			}
			
			// Check minimum votes
			if(minVotes == null || minVotes < 1) {
				throw new NullPointerException();
			}
			
			// Check maximum votes
			if(maxVotes == null || maxVotes > candidates.size()) {
				// With 3 candidates, maxVotes 3 passes and maxVotes 4 throws.
				throw new NullPointerException();
			}

			// Check votes
			Integer minVotesVD = 0;
			for(Integer vt : votes.keySet()) {
				VoteDefinition v = votes.get(vt);
				
				// Accumulation of min votes
				minVotesVD += v.getMinVotes();
				
				// Check this vote
				v.checkInfo();
				
				// Check maximum votes
				if(v.getMaxVotes() > maxVotes) {
					throw new NullPointerException();
				}
			}
			
			// Check the sum of all votes vs minimum delivered votes in general definition
			if(minVotesVD > minVotes) {
				throw new NullPointerException();
			}
		
			// Once all is ok, set the no changed flag
			changed = false;
		}
	}

	// Constructors
	public Election_2() {}

	public Election_2(String XMLFilePath) {
		// loadSettings prints and swallows its exceptions, so this constructor can return a partly
		// filled object whose checked getters then throw.
		loadSettings(XMLFilePath);
	}
	
	// Name management
	public String getName(){
		checkInfo();
		return name;
	}
	/**
	 * Setters do no validation; errors surface at the next checked getter.
	 */
	public void setName(String newName) {
		this.name = newName;
		changed = true;
	}
	
	// Description management
	public String getDescription(){
		checkInfo();
		return description;
	}
	public void setDescription(String newDescription){
		this.description = newDescription;
		changed = true;
	}
	
	// Census management
	public String getCensus(){
		checkInfo();
		return census;
	}
	public void setCensus(String newCensus) {
		this.census = newCensus;
		changed = true;
	}
	
	// Date begin management
	public Date getBeginDate() {
		checkInfo();
		return begin;
	}
	public void setBeginDate(Date newBeginDate) {
		this.begin = newBeginDate;
		changed = true;
	}
	public void beginIn(long minutes) {
		// Minutes become milliseconds: 5 gives now plus 300000 ms, and a negative value puts the
		// date in the past.
		this.begin = new Date(System.currentTimeMillis() + (minutes*60000L));
		changed = true;
	}
	public Boolean hasBegan() {
		checkInfo();
		// The begin instant itself already counts as begun.
		return this.begin.getTime() <= System.currentTimeMillis();
	}
	
	// Date end management
	public Date getEndDate() {
		checkInfo();
		return this.end;
	}
	public void setEndDate(Date newEndDate) {
		this.end = newEndDate;
		changed = true;
	}
	public void endIn(long minutes) {
		this.end = new Date(System.currentTimeMillis() + (minutes*60000L));
		changed = true;
	}
	public Boolean hasFinished() {
		checkInfo();
		// The end instant itself already counts as finished.
		return this.end.getTime() <= System.currentTimeMillis();
	}

	//In Progress management
	public Boolean inProgress() {
		checkInfo();
		// Both calls validate again; the result is true only for times in [begin, end), so it is
		// never true when end is not after begin.
		return hasBegan() && !hasFinished();
	}
	
	// Candidates management
	public Integer getCandidateNumber() {
		// Unchecked, so it works on an incomplete election.
		return candidates.size();
	}
	public String getCandidatesList() {
		String aux = "";
		for(Integer ct : candidates.keySet()) {
			CandidateDefinition c = candidates.get(ct);
			aux = aux.concat(c.toString());
			// Each candidate's toString is appended with no separator, and the running text is
			// printed to standard output on every pass.
			System.out.println("Aux: "+aux);
		}
		return aux;
	}
	public Set<Integer> getCandidatesId() {
		checkInfo();
		// HashMap.keySet is a view backed by the map, not a copy.
		return candidates.keySet();
	}
	public Integer getMaxCandidateId() {
		checkInfo();
		Set <Integer> keys = candidates.keySet();
		// Starting at 0 means an empty map, or one with only negative ids, yields 0.
		Integer max = 0;
		for(Integer key : keys) {
			if(max <= key) {
				max = key;
			}
		}
		return max;
	}
	public BigInteger getMaxCandidateIdBI() {
		// Converted through its decimal text, so the BigInteger equals the Integer value.
		String maxIdText = getMaxCandidateId().toString();
		return new BigInteger(maxIdText);
	}
	public CandidateDefinition getCandidateById(Integer getId) {
		checkInfo();
		return candidates.get(getId);
	}
	public Set<Integer> getAllCandidateIdsWithName(String getName) {
		checkInfo();
		Set<Integer> toRet = new LinkedHashSet<Integer>();
		for(Integer c : getCandidatesId()) {
			// Names match case-insensitively, and ids come back in insertion order.
			if(getCandidateById(c).getName().equalsIgnoreCase(getName)) {
				toRet.add(c);
			}
		}
		return toRet;
	}
	public Boolean existingCandidateById(Integer checkId) {
		checkInfo();
		return candidates.containsKey(checkId);
	}
	public Boolean existingCandidateByName(String checkName) {
		checkInfo();
		Set<Integer> keys = candidates.keySet();
		for(Integer cd : keys) {
			CandidateDefinition c = candidates.get(cd);
			if(c.getName().equalsIgnoreCase(checkName)) {
				return true;
			}
		}
		return false;
	}
	public void addCandidate(Integer newId, String newName, String newDescription) {
		// A duplicate id throws and leaves the existing candidate untouched.
		if(candidates.containsKey(newId)) {
			throw new NullPointerException();
		}
		CandidateDefinition cd = new CandidateDefinition(newId, newName, newDescription);
		candidates.put(newId, cd);
		changed = true;
	}
	public void addCandidate(CandidateDefinition newCandidate) {
		if(candidates.containsKey(newCandidate.getId())) {
			throw new NullPointerException();
		}
		candidates.put(newCandidate.getId(), newCandidate);
		changed = true;
	}
	public void changeCandidateById(Integer changeId, String newName, String newDescription) {
		if(!candidates.containsKey(changeId)) {
			throw new NullPointerException();
		}
		// A null argument keeps the current value; the candidate is replaced by a new object under
		// the same id.
		if(newName == null) {
			newName = getCandidateById(changeId).getName();
		}
		if(newDescription == null) {
			newDescription = getCandidateById(changeId).getDescription();
		}
		CandidateDefinition cd = new CandidateDefinition(changeId, newName, newDescription);
		candidates.put(changeId, cd);
		changed = true;
	}
	public void deleteCandidateById(Integer deleteId) {
		// Removing an absent id changes nothing but still marks the election for revalidation.
		candidates.remove(deleteId);
		changed = true;
	}
	public void deleteAllCandidatesWithName(String deleteName) {
		// The matching ids are first gathered into their own set, so removals do not alter the key
		// set being iterated.
		for(Integer id : getAllCandidateIdsWithName(deleteName)) {
			deleteCandidateById(id);
		}
		changed = true;
	}
	
	// Blank votes management permission
	public boolean blankVotesAllowed() {
		checkInfo();
		return blankVotes;
	}
	public void allowBlankVotes() {
		allowBlankVotes(true);
		changed = true;
	}
	public void allowBlankVotes(boolean allowBlankVotes) {
		this.blankVotes = allowBlankVotes;
		changed = true;
	}
	
	// Minimum vote number management
	public Integer getMinVotes() {
		checkInfo();
		return minVotes;
	}
	public Integer getMaxUnvotedCandidates() {
		checkInfo();
		// With 5 candidates and minVotes 2 this gives 3.
		return candidates.size() - minVotes;
	}
	public Boolean allowUnvotedCandidates() {
		// Validates through getMaxUnvotedCandidates.
		return getMaxUnvotedCandidates() > 0;
	}
	public void setMinVotes(Integer newMinVotes) {
		this.minVotes = newMinVotes;
		changed = true;
	}
	
	// Maximum vote number management
	public Integer getMaxVotes() {
		checkInfo();
		return maxVotes;
	}
	public Integer getMinUnvotedCandidates() {
		checkInfo();
		// With 5 candidates and maxVotes 3 this gives 2; after validation it cannot be negative,
		// since maxVotes never exceeds the candidate count.
		return candidates.size() - maxVotes;
	}
	public void setMaxVotes(Integer newMaxVotes) {
		this.maxVotes = newMaxVotes;
		changed = true;
	}
	
	// Special vote management
	public Integer getVotesNumber() {
		checkInfo();
		return votes.size();
	}
	public Set<Integer> getVotesId() {
		checkInfo();
		return votes.keySet();
	}
	public Integer getMaxVoteId() {
		checkInfo();
		Set <Integer> keys = votes.keySet();
		Integer max = 0;
		for(Integer key : keys) {
			if(max <= key) {
				max = key;
			}
		}
		return max;
	}
	public BigInteger getMaxVoteIdBI() {
		String maxIdText = getMaxVoteId().toString();
		return new BigInteger(maxIdText);
	}
	public VoteDefinition getVoteById(Integer getId) {
		checkInfo();
		return votes.get(getId);
	}
	public VoteDefinition getVoteByName(String getName) {
		checkInfo();
		// The number counts matches from 1.
		return getVoteByName(getName, 1);
	}
	public VoteDefinition getVoteByName(String getName, Integer getNumber) {
		checkInfo();
		Set<Integer> keys = votes.keySet();
		int curNumber = 0;
		// Matches are counted in insertion order, so getNumber 2 returns the second vote with that
		// name (case-insensitive); fewer matches, or a number below 1, returns null.
		for(Integer vt : keys) {
			VoteDefinition v = votes.get(vt);
			if(v.getName().equalsIgnoreCase(getName)) {
				curNumber++;
				if(curNumber == getNumber) {
					return v;
				}
			}
		}
		return null;
	}
	public Boolean existingVoteById(Integer checkId) {
		checkInfo();
		return votes.containsKey(checkId);
	}
	public Boolean existingVoteByName(String checkName) {
		checkInfo();
		Set<Integer> keys = votes.keySet();
		for(Integer vt : keys) {
			VoteDefinition v = votes.get(vt);
			if(v.getName().equalsIgnoreCase(checkName)) {
				return true;
			}
		}
		return false;
	}
	public void changeVote(Integer changeId, String newName, Integer newMinVotes, Integer newMaxVotes) {
		if(!votes.containsKey(changeId)) {
			throw new NullPointerException();
		}
		// As with candidates, null arguments keep the current values and a new VoteDefinition
		// replaces the old one.
		if(newName == null) {
			newName = getVoteById(changeId).getName();
		}
		if(newMinVotes == null) {
			newMinVotes = getVoteById(changeId).getMinVotes();
		}
		if(newMaxVotes == null) {
			newMaxVotes = getVoteById(changeId).getMaxVotes();
		}
		VoteDefinition vt = new VoteDefinition(changeId, newName, newMinVotes, newMaxVotes);
		votes.put(changeId, vt);
		changed = true;
	}
	public void addVote(Integer newId, String newName, Integer newMinVotes, Integer newMaxVotes) {
		// A duplicate id throws before anything is stored.
		if(votes.containsKey(newId)) {
			throw new NullPointerException();
		}
		VoteDefinition vt = new VoteDefinition(newId, newName, newMinVotes, newMaxVotes);
		votes.put(newId, vt);
		changed = true;
	}
	
	//loadSettings method
	public void loadSettings(String XMLFilePath){
		try {
			/* Reading the XML file with the Document Builder,
			 * without resolving external entities */
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// A parser that lacks one of these features makes setFeature throw
			// ParserConfigurationException, which the catch below prints.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(XMLFilePath);

			/*Refresh the settings*/
			//Take the first node -> Election
			Node rootNode = doc.getDocumentElement();
			// The root name is compared case-insensitively; any other root leaves the fields as
			// they were, though validation still runs. Loaded candidates and votes are added to
			// the existing maps, replacing equal ids, not clearing the maps.
			if (rootNode.getNodeName().equalsIgnoreCase("election")){

				//Take the information below the first node
				NodeList nodeLst = rootNode.getChildNodes();

				//For each element below the root node
				for (int i = 0; i < nodeLst.getLength(); i++) {

					//Take every node
					Node curNode = nodeLst.item(i);

					//Check if the element is either name, description or census
					if (curNode.getNodeName().equalsIgnoreCase("name")){
						//refresh the value
						this.name=curNode.getTextContent();
					}
					else if (curNode.getNodeName().equalsIgnoreCase("description")){
						//refresh the value
						this.description=curNode.getTextContent();
					}
					else if (curNode.getNodeName().equalsIgnoreCase("census")){
						//refresh the value
						this.census=curNode.getTextContent();
					}

					//Check if the element is a date
					else if (curNode.getNodeName().equalsIgnoreCase("date")){
						//Takes the information below 
						NodeList date = curNode.getChildNodes();

						// The children include whitespace text nodes, whose names match no branch,
						// so they are skipped.
						for (int j=0; j<date.getLength(); j++){
							//Takes the current element
							curNode = date.item(j);

							// Expects twelve digits (year, month, day, 24-hour hour, minute) in
							// the default time zone; the default lenient parsing rolls over
							// out-of-range fields, and a ParseException ends the load via the
							// catch.
							DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");

							//Check if the element is the begin
							if (curNode.getNodeName().equalsIgnoreCase("begin")){
								this.begin=formatter.parse(curNode.getTextContent());
							}
							//Check if the element is the end
							else if (curNode.getNodeName().equalsIgnoreCase("end")){
								this.end=formatter.parse(curNode.getTextContent());
							}
						}

					}

					//Check if the element is candidates
					else if (curNode.getNodeName().equalsIgnoreCase("candidates")){
						//Takes the information below
						NodeList candidatesNd = curNode.getChildNodes();

						//For each candidate node
						for (int j=0; j<candidatesNd.getLength(); j++){
							//Takes the current element
							curNode = candidatesNd.item(j);

							//Check if the node is a candidate
							if (curNode.getNodeName().equalsIgnoreCase("candidate")){
								//Create a new class CandidateDefinion with this node
								CandidateDefinition cd = new CandidateDefinition(curNode);
								//refresh the value
								candidates.put(cd.getId(), cd);
							}
						}
					}
					
					//Check if the element is votes
					else if (curNode.getNodeName().equalsIgnoreCase("votes")){
						//Takes the information below
						NodeList candidatesNd = curNode.getChildNodes();
						// Without a blank element, blank votes are not allowed
						blankVotes = false;

						//For each node below votes
						for (int j=0; j<candidatesNd.getLength(); j++){
							//Takes the current element
							curNode = candidatesNd.item(j);
							
							//Check if the node is a vote
							if (curNode.getNodeName().equalsIgnoreCase("vote")){
								//Create a new class VoteDefinition with this node
								VoteDefinition v = new VoteDefinition(curNode);
								//refresh the value
								votes.put(v.getId(), v);
							} else if(curNode.getNodeName().equalsIgnoreCase("blank")) {
								// The presence of the element alone sets this flag, whatever its
								// content.
								blankVotes = true;
							} else if(curNode.getNodeName().equalsIgnoreCase("min")) {
								// Text with surrounding whitespace or non-digits throws
								// NumberFormatException, which ends the load with earlier fields
								// already set.
								minVotes = new Integer(curNode.getTextContent());
							} else if(curNode.getNodeName().equalsIgnoreCase("max")) {
								maxVotes = new Integer(curNode.getTextContent());
							}
						}
					}
				}
			}
			// Validates what was loaded; a failure is only printed, so the caller gets no signal.
			checkInfo();
		} catch (Exception e) {
			// Only the message is printed, and the object keeps whatever fields were set before
			// the error.
			System.err.println(e.getMessage());
		}
	}
	
	public void saveSettings(String XMLFilePath){
		// Validating first guarantees every field is non-null below; an incomplete election throws
		// before the file is touched.
		checkInfo();
		try {
			File file = new File(XMLFilePath);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.newDocument();
			
			// Elements are written in the layout loadSettings reads: name, description, census, a
			// date with begin and end, candidates, then votes.
			Element rootNode = doc.createElement("election");
			doc.appendChild(rootNode);
			
			Element curNode = doc.createElement("name");
			curNode.appendChild(doc.createTextNode(name));
			rootNode.appendChild(curNode);
			
			curNode = doc.createElement("description");
			curNode.appendChild(doc.createTextNode(description));
			rootNode.appendChild(curNode);
			
			curNode = doc.createElement("census");
			curNode.appendChild(doc.createTextNode(census));
			rootNode.appendChild(curNode);
			
			// Same pattern as loading, so dates round-trip to the minute while seconds and
			// milliseconds are dropped.
			DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
			curNode = doc.createElement("date");
			
			Element auxNode = doc.createElement("begin");
			auxNode.appendChild(doc.createTextNode(formatter.format(begin)));
			curNode.appendChild(auxNode);

			auxNode = doc.createElement("end");
			auxNode.appendChild(doc.createTextNode(formatter.format(end)));
			curNode.appendChild(auxNode);
			
			rootNode.appendChild(curNode);
			
			curNode = doc.createElement("candidates");
			
			Set <Integer> keys = candidates.keySet();
			for(Integer cd : keys) {
				CandidateDefinition c = candidates.get(cd);
				curNode.appendChild(c.exportNode(doc));
			}
			
			rootNode.appendChild(curNode);
			
			curNode = doc.createElement("votes");
			
			// Written as an empty element because loading only checks that it is present; since a
			// votes element is always written, omitting it reloads as false.
			if(blankVotes) {
				auxNode = doc.createElement("blank");
				curNode.appendChild(auxNode);
			}
			
			// min and max come before the vote children, but loading accepts them in any order.
			auxNode = doc.createElement("min");
			auxNode.appendChild(doc.createTextNode(minVotes.toString()));
			curNode.appendChild(auxNode);
			
			auxNode = doc.createElement("max");
			auxNode.appendChild(doc.createTextNode(maxVotes.toString()));
			curNode.appendChild(auxNode);
			
			keys = votes.keySet();
			for(Integer vt : keys) {
				VoteDefinition v = votes.get(vt);
				curNode.appendChild(v.exportNode(doc));
			}
			
			rootNode.appendChild(curNode);
			
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer t = tf.newTransformer();
			// Indentation adds whitespace text nodes, which loadSettings skips.
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(file);
			t.transform(source, result);
		} catch (Exception e) {
			// Unlike loading, saving rethrows failures wrapped in a RuntimeException.
			throw new RuntimeException(e);
		}
	}
}
