/*
 * Runs in two phases over one list: loading fills it with saved records in file order, then a
 * nested loop scores pairs and keeps the highest score, whose comparitor record is printed as a
 * JSON result at the end.
 */
package com.galbeno.example;

import com.galbeno.identiza.db.InMemoryDBContainer;
import com.galbeno.identiza.entity.extract.TizaReader;
import com.galbeno.identiza.entity.resolve.match.MatchRecordInterface;
import com.galbeno.identiza.entity.resolve.match.MatchSchemaInterface;
import com.galbeno.identiza.entity.resolve.match.MatchSchemaSimpleImpl;
import com.galbeno.identiza.entity.resolve.metadata.SchemaMeta;
import com.galbeno.identiza.entity.resolve.storage.Record;
import com.galbeno.identiza.entity.resolve.storage.RecordInterface;
import com.galbeno.identiza.entity.resolve.storage.Result;
import com.galbeno.monster.db.Document;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Matches the people of a small CSV file under the schema it ships: each row becomes a record that
 * is standardised and saved into in-memory storage, then every pair is scored.
 * Arguments (optional): schema document, CSV file.
 */
public class MatchPeople {

	public static void main(String[] args) throws Exception {
		String schemaFile = args.length > 0 ? args[0] : "examples/people-schema.json";
		String csvFile = args.length > 1 ? args[1] : "examples/people.csv";

		Document schemaDoc = Document.parse(new String(Files.readAllBytes(Paths.get(schemaFile)), StandardCharsets.UTF_8));
		// The cast gives access to setDb, which MatchSchemaInterface does not declare.
		MatchSchemaSimpleImpl schema = (MatchSchemaSimpleImpl) MatchSchemaSimpleImpl.build(SchemaMeta.createSchemaMeta(schemaDoc));
		schema.setDb(new InMemoryDBContainer());

		List<RecordInterface> records = new ArrayList<RecordInterface>();
		TizaReader reader = TizaReader.createCSVReader(csvFile, "\"", ",", "UTF-8");
		// Consumes the header row; later rows come back as maps keyed by heading, as the "id"
		// lookup below relies on.
		reader.getHeadings();
		Map<String, Object> row;
		while ((row = reader.readNext()) != null) {
			RecordInterface rec = new Record("people", (String) row.get("id"), schema);
			for (Map.Entry<String, Object> e : row.entrySet())
				rec.setValue(e.getKey(), e.getValue());
			// Runs once all columns are set, so standardising sees the whole row.
			schema.standardise(rec);
			records.add(rec.save(false, "example"));
		}
		reader.close();

		MatchRecordInterface best = null;
		RecordInterface bestRec = null;
		for (int i = 0; i < records.size(); i++) {
			// j starts at i + 1, so each unordered pair is scored once: 4 records give 6 pairs.
			for (int j = i + 1; j < records.size(); j++) {
				MatchRecordInterface m = records.get(i).calculateScore(records.get(j), false, false, false, true);
				System.out.printf("%-16s %-16s score %6.2f  action %s%n", records.get(i).display(), records.get(j).display(),
						m.getScore(), m.getAction());
				// Strictly greater, so ties keep the first pair scored; only that pair's second
				// record is kept.
				if (best == null || m.getScore() > best.getScore()) {
					best = m;
					bestRec = records.get(j);
				}
			}
		}
		System.out.println("Best match:");
		// With fewer than two rows nothing is scored, and best and bestRec are still null here.
		System.out.println(new Result(bestRec.getPkey(), best, bestRec).toJSON(false));
	}
}
