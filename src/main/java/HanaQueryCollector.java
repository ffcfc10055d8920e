/*
 * Runs SQL queries listed in a performance config against one HANA connection and reshapes their
 * rows into nested maps keyed by resource and signature. The constructor loads the queries for the
 * collector type, keeping only those whose supported-version list contains the server's version.
 * It splits them into plain queries and snapshot queries that carry a __SNAPSHOT_ID__ placeholder,
 * and for PERF it seeds every query with the current server timestamp. collectData runs each
 * resource's queries through executeResourceQuery, which encodes each cell as
 * "column@signature&value", records relations per signature and advances snapshot timestamps.
 * getPerfData or getConfData then decode resourceData, so collection must come first, on a
 * connection opened with openConnection.
 */
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class HanaQueryCollector {
    private HanaConnection hanaServer;
    private IPerfConfig perfConfig;
    private HanaCollectorType queryType;
    /**
     * Maps each PERF query text to the newest snapshot timestamp seen for it, which replaces
     * __SNAPSHOT_ID__ at execution. It stays null for other collector types.
     */
    private HashMap<String, String> snapshotTimestamps;
    /**
     * Resource name to the queries without the snapshot placeholder, in config order.
     */
    private Map<String, List<String>> resourceQueries;
    /**
     * Resource name to the queries that contain __SNAPSHOT_ID__.
     */
    private Map<String, List<String>> historyResourceQueries;
    /**
     * Resource name to one map per executed query, each mapping a column label to its encoded
     * "column@signature&value" strings.
     */
    private HashMap<String, List<HashMap<String, List<String>>>> resourceData;
    /**
     * Earliest snapshot time in milliseconds found by getPerfData; -1 means not yet set.
     */
    private long initialServerTimeStamp;
    /**
     * Key "resource#signature" to the "kind#signature" relation strings taken from the first row
     * that produced that signature.
     */
    private HashMap<String, List<String>> signatureRelations;

    /**
     * Talks to the server during construction, reading the version and, for PERF, the timestamp.
     * It throws InstantiationException when loading fails, so every built instance has its query
     * maps loaded, possibly empty.
     */
    public HanaQueryCollector(HanaCollectorType queryType, HanaConnection hanaServer, IPerfConfig perfConfig)
            throws InstantiationException {
        this.resourceQueries = new HashMap<String, List<String>>();
        this.historyResourceQueries = new HashMap<String, List<String>>();
        this.resourceData = new HashMap<String, List<HashMap<String, List<String>>>>();

        this.initialServerTimeStamp = -1L;
        this.signatureRelations = new HashMap<String, List<String>>();

        this.hanaServer = hanaServer;
        this.perfConfig = perfConfig;
        this.queryType = queryType;
        boolean loadStatus = this.loadQueries(queryType);
        if (!loadStatus) {
            throw new InstantiationException(
                    "Failed to load queries for query type : [" + queryType.getValue() + "] , "
                            + "Unable to instantiate HanaUtil class's object.");
        }
    }

    public long getInitialServerTimeStamp() {
        return this.initialServerTimeStamp;
    }

    public void resetInitialServerTimeStamp() {
        this.initialServerTimeStamp = -1L;
    }

    /**
     * Replaces the map rather than clearing it. PERF collection appends to existing entries, so
     * this is the only way to drop accumulated rows.
     */
    public void clearResourceData() {
        this.resourceData = new HashMap<String, List<HashMap<String, List<String>>>>();
    }

    /**
     * Returns true only when connect() returns a non-null result.
     */
    public boolean openConnection() {
        if (this.hanaServer == null) {
            Logger.error(LogCategory.HANA,
                    "Unable to open connection, " + "Hana server information is not available for server name: "
                            + "[%s].",
                    new Object[] { this.hanaServer.getServerName() });
            return false;
        }

        if (this.hanaServer.connect() == null) {
            return false;
        }
        return true;
    }

    public boolean closeConnection() {
        if (this.hanaServer == null) {
            Logger.log("Unable to close connection, " + "Hana server information is not available for server name: "
                    + "[%s].", new Object[] { this.hanaServer.getServerName() });
            return false;
        }
        return this.hanaServer.disconnect();
    }

    /**
     * Reads <type>.queries.count, then for each n reads <type>.query.type.n as the resource name,
     * <type>.query.supportedVersions.n as a comma list and <type>.query.n as the SQL. A failure on
     * one query is logged and skipped. False comes only from a missing config, an empty PERF
     * server timestamp or an outer exception.
     */
    private boolean loadQueries(HanaCollectorType queryType) {
        if (this.perfConfig == null) {
            Logger.error(LogCategory.HANA, " %s : The queries could not be fetched !!!",
                    new Object[] { this.hanaServer.getServerName() });
            return false;
        }

        try {
            int noOfQueries = this.perfConfig.getPerfConfigValInt(queryType.getValue() + ".queries.count", 0);
            String serverTime = "";
            if (queryType == HanaCollectorType.PERF) {
                serverTime = fetchServerTimestamp();
                if (serverTime.isEmpty()) {
                    Logger.error(LogCategory.HANA, "Failed to retrieve Hana system time", new Object[0]);
                    return false;
                }

                this.snapshotTimestamps = new HashMap<String, String>();
            }

            String queryStart = queryType.getValue() + ".query";
            String hanaVersion = fetchHanaVersion();
            Logger.debug(LogCategory.HANA, "Total number of queries: %s , for query type: %s",
                    new Object[] { Integer.valueOf(noOfQueries), queryType.getValue() });
            // Query ids run from 1 to the count inclusive; a count of 0 loads nothing but still
            // returns true.
            for (int qid = 1; qid <= noOfQueries; qid++) {
                try {
                    String queryName = this.perfConfig.getPerfConfigVal(queryStart + ".type." + qid, "");

                    String[] hanaVersionList = this.perfConfig
                            .getPerfConfigVal(queryStart + ".supportedVersions." + qid, "").split(",");
                    Logger.debug(LogCategory.HANA, "Supported version query: [%s], value: [%s]",
                            new Object[] { queryStart + ".supportedVersions." + qid,
                                    this.perfConfig.getPerfConfigVal(queryStart + ".supportedVersions." + qid, "") });

                    List<String> supportedVersions = Arrays.asList(hanaVersionList);

                    String query = this.perfConfig.getPerfConfigVal(queryStart + "." + qid, "");
                    // The match is exact string equality with no trimming, so a list written as
                    // "A, B" matches version "A" but not "B".
                    if (supportedVersions.contains(hanaVersion)) {
                        Logger.debug(LogCategory.HANA, "Query type : [%s], Query resource: [%s] , Query: [%s]",
                                new Object[] { queryType.getValue(), queryName, query });

                        Map<String, List<String>> targetResourceQueries = null;
                        if (query.contains("__SNAPSHOT_ID__")) {
                            Logger.debug(LogCategory.HANA, "Store in historyDataResourceQueries , Query: [%s]",
                                    new Object[] { query });

                            targetResourceQueries = this.historyResourceQueries;
                        } else {
                            Logger.debug(LogCategory.HANA, "Store in resourceQueries , Query: [%s]",
                                    new Object[] { query });

                            targetResourceQueries = this.resourceQueries;
                        }

                        // Creates the list the first time a resource name appears, so several
                        // queries can share one resource.
                        if ((targetResourceQueries.isEmpty()) || (targetResourceQueries.get(queryName) == null)) {
                            targetResourceQueries.put(queryName, new ArrayList<String>());
                        }
                        targetResourceQueries.get(queryName).add(query);

                        // Every PERF query, with or without the placeholder, starts from the same
                        // server timestamp read before the loop.
                        if (queryType == HanaCollectorType.PERF) {
                            this.snapshotTimestamps.put(query, serverTime);
                        }
                    }
                } catch (Exception e) {
                    Logger.trace(e, LogCategory.HANA, "%s : Query load failed",
                            new Object[] { this.hanaServer.getServerName() });
                }
            }

            return true;
        } catch (Exception e) {
            Logger.trace(e, LogCategory.HANA, "%s : Query load failed", new Object[] { this.hanaServer.getServerName() });
        }

        return false;
    }

    /**
     * Returns the HanaVersion column of the configured version.query, or "" when no connection can
     * be had or the query fails. A connection opened here is closed again in the finally block.
     */
    public String fetchHanaVersion() {
        String hanaVersion = "";

        ResultSet rs = null;
        Statement stmt = null;
        boolean innerCon = false;
        // innerCon records whether this method opened the connection, so it closes only what it
        // opened and leaves a caller's open connection alone.
        if (this.hanaServer.getConnection() == null) {
            this.hanaServer.connect();
            innerCon = true;
        }

        if (this.hanaServer.getConnection() == null) {
            Logger.error(LogCategory.HANA, "Failed to get server time stamp, "
                    + "Connection is not open for server name: %s", new Object[] { this.hanaServer.getServerName() });
            return hanaVersion;
        }

        try {
            stmt = this.hanaServer.getConnection().createStatement();

            String query = this.perfConfig.getPerfConfigVal("version.query", "");
            query = query.trim();

            rs = stmt.executeQuery(query);
            // If the query returns several rows, the last row's value wins.
            while (rs.next()) {
                hanaVersion = rs.getString("HanaVersion");
                Logger.info(LogCategory.HANA, "Hana Version: [%s] for the hana host instance: [%s]",
                        new Object[] { hanaVersion, this.hanaServer.getServerName() });
            }
        } catch (SQLException e) {
            Logger.trace(e, LogCategory.HANA, "Failed to get the HANA version for Hana Instance: %s",
                    new Object[] { this.hanaServer.getServerName() });
        } finally {
            closeResources(rs, stmt);

            if (innerCon) {
                this.hanaServer.disconnect();
            }
        }

        return hanaVersion;
    }

    public boolean collectProbeData() throws Exception {
        return collectData(false);
    }

    public Map<String, List<String>> getQueryMap(boolean historyQuery) {
        if (historyQuery) {
            return this.historyResourceQueries;
        }
        return this.resourceQueries;
    }

    /**
     * Returns false only when the chosen query map is empty. Otherwise it returns true even if
     * every query failed, since failed queries are logged and skipped. A resource with no
     * configured signature tokens is skipped, leaving any earlier resourceData entry for it
     * unchanged.
     */
    public boolean collectData(boolean historyQuery) throws Exception {
        Map<String, List<String>> queryMap = getQueryMap(historyQuery);
        if ((queryMap == null) || (queryMap.size() < 1)) {
            return false;
        }

        Logger.debug(LogCategory.HANA, "Collecting the hana probe data. for query type: [%s]",
                new Object[] { this.queryType.getValue() });

        for (String resourceName : queryMap.keySet()) {
            Logger.info(LogCategory.HANA, "Collecting the hana probe data for Resource: [%s], Query Type: [%s].",
                    new Object[] { resourceName, this.queryType.getValue() });

            List<HashMap<String, List<String>>> resourceList = new ArrayList<HashMap<String, List<String>>>();

            List<String> queries = queryMap.get(resourceName);
            if (queries.size() < 1) {
                Logger.info(LogCategory.HANA, "No queries available for Resource: [%s], Query Type: [%s].",
                        new Object[] { resourceName, this.queryType.getValue() });
            } else {
                List<String> signatureTokens = getSignatureTokens(resourceName.trim());

                if ((signatureTokens == null) || (signatureTokens.size() < 1)) {
                    Logger.info(LogCategory.HANA, "Signature token list not found for Resource: [%s], Query Type: [%s].",
                            new Object[] { resourceName, this.queryType.getValue() });
                } else {
                    for (String query : queries) {
                        HashMap<String, List<String>> queryData;
                        try {
                            queryData = executeResourceQuery(resourceName, query, signatureTokens);

                            if (queryData == null) {
                                Logger.error(LogCategory.HANA,
                                        "Error occur while retrieving data from Hana system, resource: [%s], query: [%s]",
                                        new Object[] { resourceName, query });
                                continue;
                            }

                        } catch (Exception e) {
                            Logger.trace(e, LogCategory.HANA, "Exception in query execution : %s",
                                    new Object[] { query });
                            continue;
                        }
                        resourceList.add(queryData);
                    }

                    // For PERF, rows from repeated collections accumulate under the same resource
                    // until clearResourceData. Other types replace the previous list.
                    if ((this.queryType == HanaCollectorType.PERF) && (this.resourceData.containsKey(resourceName))) {
                        this.resourceData.get(resourceName).addAll(resourceList);
                    } else {
                        this.resourceData.put(resourceName, resourceList);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Works like fetchHanaVersion but reads the currentTimestamp column of timestamp.query. An
     * empty result tells loadQueries to abort PERF loading.
     */
    public String fetchServerTimestamp() {
        String serverTimestamp = "";

        ResultSet rs = null;
        Statement stmt = null;
        boolean innerCon = false;
        if (this.hanaServer.getConnection() == null) {
            this.hanaServer.connect();
            innerCon = true;
        }

        if (this.hanaServer.getConnection() == null) {
            Logger.error(LogCategory.HANA, "Failed to get server time stamp, "
                    + "Connection is not open for server name: %s", new Object[] { this.hanaServer.getServerName() });
            return serverTimestamp;
        }

        try {
            stmt = this.hanaServer.getConnection().createStatement();

            String query = this.perfConfig.getPerfConfigVal("timestamp.query", "");
            query = query.trim();
            if (!query.isEmpty()) {
                rs = stmt.executeQuery(query);
            }

            while (rs.next()) {
                serverTimestamp = rs.getString("currentTimestamp");
                Logger.log(LogCategory.HANA, "Hana Server Timstamp: %s for the hana server name: %s",
                        new Object[] { serverTimestamp, this.hanaServer.getServerName() });
            }
        } catch (SQLException e) {
            Logger.trace(e, LogCategory.HANA, "Failed to get the HANA Server Timestamp for server name: %s",
                    new Object[] { this.hanaServer.getServerName() });

            return serverTimestamp;
        } catch (Exception e) {
            Logger.trace(e, LogCategory.HANA, "Failed to get the HANA Server Timestamp for server name: %s",
                    new Object[] { this.hanaServer.getServerName() });

            return serverTimestamp;
        } finally {
            closeResources(rs, stmt);

            if (innerCon) {
                this.hanaServer.disconnect();
            }
        }

        return serverTimestamp;
    }

    /**
     * Synchronized because it updates the shared snapshotTimestamps and signatureRelations maps.
     * It returns null when there is no open connection or no metadata. After an exception it
     * returns the rows gathered so far, possibly an empty map.
     */
    public synchronized HashMap<String, List<String>> executeResourceQuery(String resource, String query,
            List<String> signatureTokens) {

        HashMap<String, List<String>> queryData = new HashMap<String, List<String>>();
        String newQuery;
        // The lookup uses the original query text as the key, so a placeholder query runs with the
        // last timestamp stored for it.
        if ((this.snapshotTimestamps != null) && (this.snapshotTimestamps.containsKey(query))) {
            newQuery = query.replace("__SNAPSHOT_ID__", this.snapshotTimestamps.get(query));
        } else {
            newQuery = query;
        }

        Logger.info(LogCategory.HANA, "Executing Query: [%s], Resource: [%s].",
                new Object[] { newQuery, resource });

        Statement stmt = null;
        ResultSet rs = null;
        try {
            if (this.hanaServer.getConnection() == null) {
                Logger.error(LogCategory.HANA, "Failed to execute query, "
                        + "Connection is not open for server name: %s",
                        new Object[] { this.hanaServer.getServerName() });
                return null;
            }
            stmt = this.hanaServer.getConnection().createStatement();

            rs = stmt.executeQuery(newQuery);

            ResultSetMetaData rsMetaData = null;
            while (rs.next()) {
                // Metadata is read once, on the first row, and every column label gets a list at
                // that point. Columns whose cells are all null still appear with empty lists, and
                // an empty result set gives an empty map.
                if (rsMetaData == null) {
                    rsMetaData = rs.getMetaData();
                    if (rsMetaData == null) {
                        Logger.info(LogCategory.HANA, "ResultSet MetaData Not found. Query: [%s]", new Object[] { newQuery });
                        return null;
                    }

                    for (int i = 1; i <= rsMetaData.getColumnCount(); i++) {
                        List<String> list = new ArrayList<String>();
                        queryData.put(rsMetaData.getColumnLabel(i), list);
                    }
                }

                StringBuilder sb = new StringBuilder();
                List<String> rowRelations = new ArrayList<String>();
                // Builds the row signature from tokens in config order. For tokens
                // hanaHostName,hanaDbName with server "srv", host "h1" and database "D1", the
                // signature becomes "srv_h1" and then "srv_h1_D1", with relations
                // "hanaHost#srv_h1" and "hanaDatabase#srv_h1_D1". A null or "null" token value
                // ends the loop early.
                for (String token : signatureTokens) {
                    String tokenVal = rs.getString(token.trim());
                    if ((tokenVal == null) || (tokenVal.trim().equalsIgnoreCase("null")))
                        break;

                    if (token.equalsIgnoreCase("hanaHostName")) {
                        sb.append(this.hanaServer.getServerName() + "_" + tokenVal);
                        if (!rowRelations.contains("hanaHost#" + sb.toString())) {
                            rowRelations.add("hanaHost#" + sb.toString());
                        }
                    } else {
                        if (sb.length() > 0) {
                            sb.append("_");
                        }

                        if (token.equalsIgnoreCase("hanaDbName")) {
                            sb.append(tokenVal);
                            if (!rowRelations.contains("hanaDatabase#" + sb.toString())) {
                                rowRelations.add("hanaDatabase#" + sb.toString());
                            }
                        }

                        if (token.equalsIgnoreCase("hanaDiskID")) {
                            sb.append(tokenVal);
                            if (!rowRelations.contains("hanaDisk#" + sb.toString())) {
                                rowRelations.add("hanaDisk#" + sb.toString());
                            }
                        }

                        if (token.equalsIgnoreCase("hanaServiceName")) {
                            sb.append(tokenVal);
                            if (!rowRelations.contains("hanaService#" + sb.toString())) {
                                rowRelations.add("hanaService#" + sb.toString());
                            }
                        }
                    }
                }

                // Drops the row's own entry so a resource never relates to itself. For resource
                // "hanaDatabase" and signature "srv_h1_D1", "hanaDatabase#srv_h1_D1" is removed.
                rowRelations.remove(resource + "#" + sb.toString().trim());

                // Rows whose first token is null produce an empty signature and are skipped
                // entirely.
                if (sb.toString().trim().isEmpty()) {
                    Logger.warn(LogCategory.HANA, "Failed to get resource signature so skipping data for that row",
                            new Object[0]);
                } else {
                    // Only the first row with a given signature sets its relations; later rows do
                    // not overwrite them.
                    if (!this.signatureRelations.containsKey(resource + "#" + sb.toString().trim())) {
                        this.signatureRelations.put(resource + "#" + sb.toString().trim(), rowRelations);
                    }
                    String snapshotId = "";
                    // When the query text names hanaSnapshotId, that column's value plus "_"
                    // prefixes every stored value. getPerfData later splits the timestamp off at
                    // the last underscore.
                    if (newQuery.contains("hanaSnapshotId")) {
                        String hanaSnId = rs.getString("hanaSnapshotId");
                        snapshotId = hanaSnId.trim() + "_";
                    }

                    // Cells that are null or the text "null" are skipped with a warning rather
                    // than stored.
                    for (int i = 1; i <= rsMetaData.getColumnCount(); i++) {
                        String columnVal = rs.getString(i);
                        if ((columnVal != null) && (!columnVal.trim().equalsIgnoreCase("null"))) {
                            // Encoded as "<column>@<signature>&[<snapshotId>_]<value>"
                            columnVal = rsMetaData.getColumnLabel(i).trim() + "@" + sb.toString().trim() + "&" + snapshotId + columnVal.trim();

                            if ((queryData.containsKey(rsMetaData.getColumnLabel(i)))) {
                                List<String> valList = queryData.get(rsMetaData.getColumnLabel(i));
                                valList.add(columnVal.trim());
                                queryData.put(rsMetaData.getColumnLabel(i), valList);
                            }
                        } else {
                            Logger.warn(LogCategory.HANA,
                                    "Null value found for counter: [%s], skipping its value for current row",
                                    new Object[] { rsMetaData.getColumnLabel(i) });
                        }
                    }

                    // Moves the stored snapshot forward only when this row's hanaSnapshotId is
                    // later, so the next run starts from the newest row seen. Both strings must be
                    // in the JDBC timestamp format that Timestamp.valueOf accepts.
                    if ((this.snapshotTimestamps != null) && (this.snapshotTimestamps.containsKey(query)) && (query.contains("hanaSnapshotId"))) {
                        String hanaSnId = rs.getString("hanaSnapshotId");
                        String preTS = this.snapshotTimestamps.get(query);
                        if (Timestamp.valueOf(hanaSnId).getTime() > Timestamp.valueOf(preTS).getTime()) {
                            Logger.debug(LogCategory.HANA, "Time stamp being updated old timestamp: [%s] new timestamp: [%s]",
                                    new Object[] { preTS, hanaSnId });
                            this.snapshotTimestamps.put(query, hanaSnId);
                        }
                    }
                }
            }

            return queryData;
        } catch (SQLException e) {
            Logger.trace(e, LogCategory.HANA,
                    "SQL Exception raised for query: [%s], serverName: [%s], Msg: [%s]",
                    new Object[] { newQuery, this.hanaServer.getServerName(), e.getMessage() });
        } catch (Exception e) {
            Logger.trace(e, LogCategory.HANA,
                    "SQL Exception raised for query: [%s], serverName: [%s], Msg: [%s]",
                    new Object[] { newQuery, this.hanaServer.getServerName(), e.getMessage() });
        } finally {
            closeResources(rs, stmt);
        }
        return queryData;
    }

    /**
     * Reads <type>.query.type.signatureTokens.<resource> and splits it on commas without trimming;
     * executeResourceQuery trims each token when reading it. A missing key gives an empty list,
     * and null is returned only when there is no config.
     */
    public List<String> getSignatureTokens(String resourceName) {
        List<String> signatureTokens = new ArrayList<String>();
        if (this.perfConfig == null) {
            Logger.error(LogCategory.HANA, "Query signature tokens could not be fetched. server name: [%s], resource: [%s]",
                    new Object[] { this.hanaServer.getServerName(), resourceName });
            return null;
        }

        String query = this.queryType.getValue() + ".query.type.signatureTokens." + resourceName;
        String tokenVals = this.perfConfig.getPerfConfigVal(query, "");

        if (!StringUtils.isEmpty(tokenVals)) {
            String[] tokens = tokenVals.split(",");
            signatureTokens = Arrays.asList(tokens);
        }

        return signatureTokens;
    }

    /**
     * Rebuilds resourceData as resource, then "resource#signature", then column, then a list of
     * values, one value per collected row. Columns that are signature tokens are left out. It
     * returns null for a CONF collector.
     */
    public HashMap<String, HashMap<String, HashMap<String, List<String>>>> getPerfData() throws Exception {
        if (this.queryType == HanaCollectorType.CONF) {
            Logger.error(LogCategory.HANA, "Invalid query type, query type: [%s]",
                    new Object[] { this.queryType.getValue() });
            return null;
        }

        HashMap<String, HashMap<String, HashMap<String, List<String>>>> perfData = new HashMap<String, HashMap<String, HashMap<String, List<String>>>>();

        for (String resource : this.resourceData.keySet()) {
            perfData.put(resource, new HashMap<String, HashMap<String, List<String>>>());

            List<HashMap<String, List<String>>> list = this.resourceData.get(resource);
            for (HashMap<String, List<String>> queryResult : list) {
                Set<String> columns = queryResult.keySet();

                for (List<String> columnValues : queryResult.values()) {
                    for (String counterVal : columnValues) {
                        // For "CPU@srv_h1&T_42", the signature is the text between the last '@'
                        // and the last '&' ("srv_h1"), the counter is "CPU" and the value is
                        // "T_42".
                        int cIndex = counterVal.lastIndexOf("@");
                        int eIndex = counterVal.lastIndexOf("&");
                        String signature = resource + "#" + counterVal.substring(cIndex + 1, eIndex);

                        if (!perfData.get(resource).containsKey(signature)) {
                            perfData.get(resource).put(signature, new HashMap<String, List<String>>());
                        }

                        HashMap<String, List<String>> signatureValues = perfData.get(resource).get(signature);

                        for (String column : columns) {
                            String counter = counterVal.substring(0, cIndex);
                            if ((counter.equalsIgnoreCase(column)) && (getSignatureTokens(resource) != null)
                                    && (!getSignatureTokens(resource).contains(counter))) {
                                String counterValue = counterVal.substring(eIndex + 1);

                                // An underscore marks a snapshot prefix. The part before the last
                                // "_" is parsed as a timestamp, initialServerTimeStamp keeps the
                                // smallest one seen, and the stored value keeps its prefix.
                                if (counterValue.contains("_")) {
                                    long ts = Timestamp.valueOf(counterValue.substring(0, counterValue.lastIndexOf("_"))).getTime();

                                    if (this.initialServerTimeStamp < 0L) {
                                        Logger.log(LogCategory.HANA, LogLevel.DEBUG,
                                                "Inital initalServerTimeStamp set as: [%s]",
                                                new Object[] { counterValue.substring(0, counterValue.lastIndexOf("_")) });
                                        this.initialServerTimeStamp = ts;
                                    } else if (this.initialServerTimeStamp > ts) {
                                        Logger.log(LogCategory.HANA, LogLevel.DEBUG,
                                                "New initalServerTimeStamp set as: [%s]",
                                                new Object[] { counterValue.substring(0, counterValue.lastIndexOf("_")) });
                                        this.initialServerTimeStamp = ts;
                                    }
                                }

                                if (!signatureValues.containsKey(column.trim())) {
                                    signatureValues.put(column.trim(), new ArrayList<String>());
                                }
                                List<String> vals = signatureValues.get(column.trim());
                                vals.add(counterValue.trim());
                                // Each encoded value belongs to exactly one column, so the search
                                // stops at the first match.
                                break;
                            }
                        }

                        perfData.get(resource).put(signature.trim(), signatureValues);
                    }
                }
            }
        }

        return perfData;
    }

    /**
     * Like getPerfData but keeps one value per column, so a later row with the same signature
     * overwrites earlier values. It splits at the first '@' and returns null for a PERF collector.
     */
    public HashMap<String, HashMap<String, HashMap<String, String>>> getConfData() {
        if (this.queryType == HanaCollectorType.PERF) {
            Logger.error(LogCategory.HANA, "Invalid query type, query type: [%s]",
                    new Object[] { this.queryType.getValue() });
            return null;
        }

        HashMap<String, HashMap<String, HashMap<String, String>>> confData = new HashMap<String, HashMap<String, HashMap<String, String>>>();

        for (String resource : this.resourceData.keySet()) {
            System.out.println("Conf Resource Name : " + resource);
            confData.put(resource, new HashMap<String, HashMap<String, String>>());

            List<HashMap<String, List<String>>> list = this.resourceData.get(resource);
            for (HashMap<String, List<String>> queryResult : list) {
                Set<String> columns = queryResult.keySet();
                for (List<String> columnValues : queryResult.values()) {
                    for (String counterVal : columnValues) {
                        int cIndex = counterVal.indexOf("@");
                        int eIndex = counterVal.lastIndexOf("&");
                        String signature = resource + "#" + counterVal.substring(cIndex + 1, eIndex);
                        if (!confData.get(resource).containsKey(signature)) {
                            confData.get(resource).put(signature, new HashMap<String, String>());
                        }

                        HashMap<String, String> signatureValues = confData.get(resource).get(signature);

                        for (String column : columns) {
                            String counter = counterVal.substring(0, cIndex);
                            if (counter.equalsIgnoreCase(column)) {
                                String counterValue = counterVal.substring(eIndex + 1);

                                signatureValues.put(column.trim(), counterValue.trim());
                                break;
                            }
                        }

                        confData.get(resource).put(signature, signatureValues);
                    }
                }
            }
        }

        return confData;
    }

    /**
     * Expects the "resource#signature" key form used by executeResourceQuery; an unknown signature
     * yields a new empty list.
     */
    public List<String> getRelationsForSignature(String signature) {
        Logger.debug(LogCategory.HANA, "Conf relations count for signature [%s]  : [%s].",
                new Object[] { signature, this.signatureRelations.get(signature) });

        if (this.signatureRelations.containsKey(signature)) {
            return this.signatureRelations.get(signature);
        }
        return new ArrayList<String>();
    }

    /**
     * Closes the result set before its statement, logging each failure separately so a failure on
     * one close does not skip the other.
     */
    private static void closeResources(ResultSet rs, Statement stmt) {
        if (rs != null) {
            try {
                rs.close();
            } catch (Exception ex) {
                Logger.trace(ex, LogCategory.HANA, "Exception occur while closing result set", new Object[0]);
            }
        }

        if (stmt != null)
            try {
                stmt.close();
            } catch (Exception ex) {
                Logger.trace(ex, LogCategory.HANA, "Exception occur while closing connection", new Object[0]);
            }
    }
}
