/*
 * Wraps a subtitle service's REST API (login, logout, format and language lists, account info,
 * search, download-link creation and download) around one HTTPS helper, netSubtitleFunction, which
 * each of these request methods calls. A typical flow is subtitleLogin to store the bearer token
 * in apiToken, then subtitleSearch to get raw JSON. subtitleSearchCreateList turns that JSON into
 * subtitlesGroup and subtitlesItem objects, subtitleLinkCreate gets a link for a chosen fileId,
 * and subtitleDownload fetches that link and writes the body under subtitlesDefaultSavePath. The
 * apiKey and apiToken fields are shared state, so requests that send an Authorization header
 * depend on a successful login first. Errors are caught inside the methods, so callers see an
 * empty string, an empty or partial list, or false instead of exceptions.
 */
package demo.subtitle;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class subtitles {
	
	// >>>>> User Defind Information >>>>>>
	String	apiKey					= "YOUR_OPENSUBTITLES_API_KEY";
	/**
	 * Bearer token written by subtitleLogin and read by netSubtitleFunction whenever
	 * IsNeedAuthorization is true; while it is empty the header goes out as just "Bearer ".
	 */
	String	apiToken				= "";
	String	userName				= "";
	String	userPassword			= "";
	// <<<<< User Defind Information <<<<<<
	
	String	subtitlesDefaultSavePath		= "/mnt/media_rw/BABB-B559/record/";
	/**
	 * Search conditions kept for callers through the getters and setters; subtitleSearch does not
	 * read these fields itself but takes every condition as a parameter.
	 */
	String	query									= "";
	String	imdbId									= "";
	String	tmdbId									= "";
	String	movieId									= "";
	String	seasonNumber							= "";
	String	episodeNumber							= "";
	String	languageCode							= "";
	String	type									= "";
	String	year						  			= "";
	/**
	 * Sort defaults are by language, ascending; like the other search fields, they only take
	 * effect when passed into subtitleSearch.
	 */
	String	orderBy						  			= "language";
	String	orderDirection							= "asc";
	String	languageName							= "";					
	
	/**
	 * Code and display-name pairs in the same [code, name] layout as languageArr but in a
	 * different order, with a leading row that pairs an empty code with "All".
	 */
	String[][] languageArrbf = {
		{"","All"},{"en","English"},{"fr","Français"},{"de","Deutsch"},{"it","Italiano"},
		{ "pt-pt", "Protuguês" }, { "es", "Español" }, { "ru", "Русский" }, { "ar", "العربية" }, { "an", "Aragonese" },
        { "hy", "Հայերէն" }, { "at", "Asturian" }, { "af", "Afrikaans" }, { "sq", "Albanian" }, { "eu", "Euskara" },
        { "be", "беларуская"  }, { "bn", "বাংলা" }, { "bs", "Bosnian" }, { "br", "Breton" }, { "bg", "български" },
        { "my", "Burmese" }, { "ca", "catalá" }, { "cs", "čeština" }, { "da", "Dansk" }, { "nl", "Nederlands" },
        { "eo", "Esperanto" }, { "et", "eesti" }, { "fi", "Suomi" }, { "ka", "ქართული" }, { "gl", "Galego" },
        { "el", "ελληνικά" }, { "hi", "हिंदी" }, { "he", "עברית" }, { "hr", "hrvatski" }, { "hu", "Magyar" },
        { "is", "íslenska" }, { "id", "Indonesian" }, { "ja", "日本語の言語" }, { "kk", "қазақ тілі" }, { "km", "ខ្មែរ" },
        { "ko", "한국의" }, { "lv", "latviešu" }, { "lt", "Lietuvių" }, { "lb", "Luxembourgish" }, { "mk", "македонски јазик" },
        { "ml", "മലയാളം" }, { "ms", "Bahasa Melayu" }, { "ma", "Manipuri" }, { "mn", "Монгол" }, { "no", "Norsk bokmal" },
        { "oc", "Occitan" }, { "fa", "فارسی" }, { "pl", "Polski" }, { "sr", "српски" }, { "si", "සිංහල" },
        { "sk", "Slovenčina" }, { "sl", "Slovenščina" }, { "sw", "Kiswahili" }, { "sv", "Svenska" }, { "sy", "Syriac" },
        { "ta", "தமிழ்" }, { "te", "తెలుగు" }, { "tl", "Tagalog" }, { "th", "ไทย" }, { "tr", "Türkçe" },
        { "uk", "українська" }, { "ur", "Urdu" }, { "uz", "Ўзбек тили" }, { "vi", "tiếng việt" }, { "ro", "româna" },
        { "pt-br", "Protuguês (Br)" }, { "me", "Montenegrin" }, { "zh-cn", "中文 (简体)" }, { "zh-tw", "中文 (繁体)" }, { "ze", "中文 (双语)" } };

	/**
	 * Lookup table of [code, display name] rows; languageCodeToName searches column 0 and returns
	 * column 1, and getLanguageArr hands out this same array, so changes made through it affect
	 * later lookups.
	 */
	String[][] languageArr = {
		{ "da", "Dansk" }, { "de", "Deutsch" }, { "es", "Español" }, { "en", "English" }, { "fr", "Français" },
		{ "lt", "Lietuvių" }, { "nl", "Nederlands" }, { "no", "Norsk bokmal" }, { "pt-pt", "Protuguês" },
		{ "sl", "Slovenščina" }, { "sv", "Svenska" }, { "tr", "Türkçe" }, { "ru", "Русский" }, { "it", "Italiano" },
		{ "hi", "हिंदी" }, { "ar", "العربية" }, { "an", "Aragonese" }, { "hy", "Հայերէն" }, { "at", "Asturian" },
		{ "af", "Afrikaans" }, { "sq", "Albanian" }, { "et", "eesti" }, { "eu", "Euskara" }, { "be", "беларуская" },
		{ "bn", "বাংলা" }, { "bs", "Bosnian" }, { "br", "Breton" }, { "bg", "български" }, { "my", "Burmese" },
		{ "ca", "catalá" }, { "cs", "čeština" }, { "eo", "Esperanto" }, { "fi", "Suomi" }, { "ka", "ქართული" },
		{ "gl", "Galego" }, { "el", "ελληνικά" }, { "he", "עברית" }, { "hr", "hrvatski" }, { "hu", "Magyar" },
		{ "is", "íslenska" }, { "id", "Indonesian" }, { "ja", "日本語の言語" }, { "kk", "қазақ тілі" }, { "km", "ខ្មែរ" },
		{ "ko", "한국의" }, { "lv", "latviešu" }, { "lb", "Luxembourgish" }, { "mk", "македонски јазик" },
		{ "ml", "മലയാളം" }, { "ms", "Bahasa Melayu" }, { "ma", "Manipuri" }, { "mn", "Монгол" }, { "oc", "Occitan" },
		{ "fa", "فارسی" }, { "pl", "Polski" }, { "sr", "српски" }, { "si", "සිංහල" }, { "sk", "Slovenčina" },
		{ "sw", "Kiswahili" }, { "sy", "Syriac" }, { "ta", "தமிழ்" }, { "te", "తెలుగు" }, { "tl", "Tagalog" },
		{ "th", "ไทย" }, { "uk", "українська" }, { "ur", "Urdu" }, { "uz", "Ўзбек тили" }, { "vi", "tiếng việt" },
		{ "ro", "româna" }, { "pt-br", "Protuguês (Br)" }, { "me", "Montenegrin" }, { "zh-cn", "中文 (简体)" },
		{ "zh-tw", "中文 (繁体)" }, { "ze", "中文 (双语)" } };
	
	public String[][] getLanguageArr(){
		return languageArr;
	}
	
	public void  setSearchQuery(String SearchQuery){
		query = SearchQuery;
	}
	public String getSearchQuery(){
		return query;
	}
	
	public void setImdbId(String ImdbId){
		imdbId = ImdbId;
	}
	public String getImdbId(){
		return imdbId;
	}
	
	public void setTmdbId(String TmdbId){
		tmdbId = TmdbId;
	}
	public String getTmdbId(){
		return tmdbId;
	}
	
	public void  setMovieId(String MovieId){
		movieId = MovieId;
	}
	public String getMovieId(){
		return movieId;
	}
	
	public void setSeasonNumber(String SeasonNumber){
		seasonNumber = SeasonNumber;
	}
	public String getSeasonNumber(){
		return seasonNumber;
	}
	
	public void setEpisodeNumber(String EpisodeNumber){
		episodeNumber = EpisodeNumber;
	}
	public String getEpisodeNumber(){
		return episodeNumber;
	}
	
	/**
	 * Stores a code in the form of languageArr's column 0; the matching display name is kept
	 * separately by setLanguageName and is not derived from this code.
	 */
	public void setLanguage(String Code){
		languageCode = Code;
	}
	public String getLanguage(){
		return languageCode;
	}
	
	public void setLanguageName(String name){
		languageName = name;
	}
	public String getLanguageName(){
		return languageName;
	}
	
	public void setType(String Type){
		type = Type;
	}
	public String getType(){
		return type;
	}
	
	public void setYear(String Year){
		year = Year;
	}
	public String getYear(){
		return year;
	}
	
	public void setOrderBy(String OrderBy){
		orderBy = OrderBy;
	}
	public String getOrderBy(){
		return orderBy;
	}
	
	public void setOrderDirection(String OrderDirection){//"desc","asc"
		orderDirection = OrderDirection;
	}
	public String getOrderDirection(){
		return orderDirection;
	}
	
	public void setSubtitlesDefaultSavePath(String path){
		subtitlesDefaultSavePath = path;
	}
	public String getSubtitlesDefaultSavePath() {
		return subtitlesDefaultSavePath;
	}
	
	/**
	 * subtitleLogin fills this field itself; setting it directly lets Authorization requests reuse
	 * a token obtained earlier.
	 */
	public void setApiToken(String token){
		apiToken = token;
	}
	public String getApiToken() {
		return apiToken;
	}
	
	public void setApiKey(String ApiKey){
		apiKey = ApiKey;
	}
	public String getApiKey() {
		return apiKey;
	}
	
	public void setUserName(String UserName){
		userName = UserName;
	}
	public String getUserName() {
		return userName;
	}
	
	public void setUserPassword(String UserPassword){
		userPassword = UserPassword;
	}
	public String getUserPassword() {
		return userPassword;
	}
	
	// data group 
	public List<subtitlesGroup>  subtitlesGroupList = new ArrayList<>();
    /**
     * One search hit, holding the language, upload date, release name and frame rate of a
     * subtitle, with its files in items.
     */
    public class subtitlesGroup {
    	 
	 public String languageName;
	 public String languageCode;
	 public String uploadDate;
	 public String release;
	 public String fps;
	 public List<subtitlesItem> items;
	
     /**
      * items starts empty and is filled by subtitleSearchCreateList with the hit's files.
      */
     public subtitlesGroup(String languageName, String languageCode, String uploadDate,String release,String fps) {
        this.languageName = languageName;
        this.languageCode = languageCode;
        this.uploadDate = uploadDate;
        this.release = release;
        this.fps = fps;
        this.items = new ArrayList<subtitlesItem>();
     }
   }

    // data group item
    public class subtitlesItem {
    	public String fileId;
    	public String cdNumber;
    	public String fileName;
    	public String subtitlesLink;
    	
    	/**
    	 * subtitleSearchCreateList passes an empty subtitlesLink; a download link is obtained
    	 * separately from subtitleLinkCreate using fileId.
    	 */
    	public subtitlesItem(String fileId,String cdNumber,String fileName,String subtitlesLink) {
    			this.fileId = fileId;
    			this.cdNumber = cdNumber;
    			this.fileName = fileName;
    			this.subtitlesLink = subtitlesLink;
       }
   }
    
    /*
     * function          : netSubtitleFunction
     * parameter         : String RequestMethod = "GET" or "POST" or "DELETE"
     *                     String Link = REST API Link
     *                     String ApiKey
     *                     boolean IsNeedApiKey
     *                     boolean IsNeedAuthorization
     *                     String body
     * return            : String
     * function sumarize : netSubtitleFunction
     */
	public String netSubtitleFunction (String RequestMethod, String Link, String ApiKey, boolean IsNeedApiKey, boolean IsNeedAuthorization,String body) {
				// Returns the response body only for HTTP 200; any other status leaves the empty
				// string, as does any exception, including a malformed URL or a plain http link
				// whose connection cannot be cast to HttpsURLConnection.
				String result = "";
				HttpsURLConnection urlConn = null;
				try {
		        URL url = new URL(Link);
		        urlConn = (HttpsURLConnection) url.openConnection();
		        urlConn.setRequestMethod(RequestMethod);
		        urlConn.setInstanceFollowRedirects(true);

		        urlConn.setRequestProperty("Content-Type", "application/json");
		        urlConn.setRequestProperty("Accept", "application/json");
		        String userAgent = "MiniStraPlayer v1.2.3";
		        urlConn.setRequestProperty("User-Agent", userAgent);
		        // The Api-Key comes from the parameter, but the bearer token always comes from the
		        // apiToken field, so login must run before authorized calls.
		        if (IsNeedApiKey)
		            urlConn.setRequestProperty("Api-Key", ApiKey);
		        if (IsNeedAuthorization)
		            urlConn.setRequestProperty("Authorization", "Bearer " + apiToken);
		        // Only POST sends a body, and it must be written before getResponseCode, which
		        // completes the request; for GET and DELETE the body argument is ignored.
		        if (RequestMethod.equals("POST")) {
		        	urlConn.setUseCaches(false);
		        	urlConn.setDoInput(true);
		        	urlConn.setDoOutput(true);
		            urlConn.connect();
		            OutputStreamWriter writer = new OutputStreamWriter(urlConn.getOutputStream(), "UTF-8");
		            writer.write(body);
		            writer.flush();
		            writer.close();
		        }
		        //读端显示整个body 
		        
		        if (urlConn.getResponseCode() == 200) {
		            // The reader decodes with the platform default charset, while a POST body is
		            // written as UTF-8.
		            InputStreamReader in = new InputStreamReader(urlConn.getInputStream());
		            BufferedReader buffer = new BufferedReader(in);
		            String inputLine = "";
		            // readLine drops line terminators, so each line gets its line break back.
		            while ((inputLine = buffer.readLine()) != null) {
		                result += inputLine + "\n";
		            }
		            in.close();
		        }
		    } catch (Exception e) {
		        e.printStackTrace();
		    } finally {
		        // disconnect runs in finally so the connection is released on both the success and
		        // the failure paths.
		        if (urlConn != null)
		            urlConn.disconnect();
		    }

		    return result;
	}//end of netSubtitleFunction()

   /*
    * function          : subtitleLogin
    * parameter         : String id
    * 	                  String password
    *                   : String ApiKey
    * return            : true/false
    *                   : Assign ApiToken holder.
    * function sumarize : return REST API Login result
    */
    public boolean subtitleLogin(String id,String password,String ApiKey) {
            // Posts username and password as a JSON body with only the Api-Key header, since no
            // token exists yet.
            String fullUrl = "https://api.opensubtitles.com/api/v1/login";
            String result = "";
            try {
                JSONObject body = new JSONObject();
                body.put("username", id);
                body.put("password", password);
                result = netSubtitleFunction("POST", fullUrl, ApiKey, true, false, body.toString());

                // An empty response stands for a non-200 status or a network error, and is
                // reported as false.
                if (result.isEmpty())
                    return false;
            } catch (Exception e) 
            {
                return false;
            }

            // The token is read from the top-level token member of the reply and stored in
            // apiToken, where later Authorization headers pick it up.
            try{
                JSONObject jsonObject = new JSONObject(result);
                apiToken = jsonObject.getString("token");
                setApiToken(apiToken);
            } catch (Exception e) {}
            return true;
    }//end of subtitleLogin()
    
    /*
     * function          : subtitleLogOut
     * parameter         : String ApiKey
     * return            : String
     * function sumarize : REST API LogOut result
     */
    public String subtitleLogOut(String ApiKey){
        // Sends DELETE with both the Api-Key and the stored bearer token, and returns the raw
        // response body or an empty string on failure.
        String result = "";
        String fullUrl = "https://api.opensubtitles.com/api/v1/logout";
        try
        {
            result = netSubtitleFunction("DELETE", fullUrl, ApiKey, true, true, "");
        }
        catch (Exception e) 
        {}

        return result;
    }//end of subtitleLogOut()
    
    /*
     * function          : subtitleFormats
     * parameter         : NULL
     * return            : String
     * function sumarize : REST API subtitle formats
     */
    public String subtitleFormats(){
    	// The raw JSON body is returned unparsed, or an empty string when the request fails.
    	String result = "";
    	String fullUrl = "https://api.opensubtitles.com/api/v1/infos/formats";
    	try{
    		// GET without authorization; only the apiKey field is sent.
    		result = netSubtitleFunction("GET", fullUrl, apiKey, true, false, "");
    	}catch(Exception e){}
    	
    	return result;
    }//end subtitleFormats
    
    /*
     * function          : subtitleLanguages
     * parameter         : NULL
     * return            : String
     * function sumarize : REST API subtitle languages
     */
    public String subtitleLanguages(){
    	// Same request shape as subtitleFormats, sent to the languages endpoint; the raw JSON is
    	// returned unparsed.
    	String result = "";
    	String fullUrl = "https://api.opensubtitles.com/api/v1/infos/languages";
    	try{
    		result = netSubtitleFunction("GET", fullUrl, apiKey, true, false, "");
    	}catch(Exception e){}
    	
    	return result;
    }//end of subtitleLanguages()
    
    /*
     * function          : subtitleUserInformation
     * parameter         : NULL
     * return            : String
     * function sumarize : REST API UserInformation Vip,downloadsCount,remainingDownloads
     */
    public String subtitleUserInformation(){
        // Needs a prior login, because this request carries the bearer token from apiToken.
        String result = "";
        String fullUrl = "https://api.opensubtitles.com/api/v1/infos/user";
        try
        {
        	boolean IsVip;
        	String   downloadsCount;
        	String   remainingDownloads;

        	result = netSubtitleFunction("GET", fullUrl, apiKey, true, true, "");

        	// The data member is read as a string and parsed again as an object that must hold
        	// vip, downloads_count and remaining_downloads.
        	String data = new JSONObject(result).getString("data");
        	JSONObject jsonObject = new JSONObject(data);
        	IsVip = jsonObject.getBoolean("vip");
        	downloadsCount = jsonObject.getString("downloads_count");
        	remainingDownloads = jsonObject.getString("remaining_downloads");

        	// Example: vip true with 3 downloads and 17 remaining gives "Vip: yes    Downloads
        	// Count: 3   Remaining Downloads: 17". If parsing throws, result still holds the raw
        	// response, or the empty string when the request failed.
        	if (IsVip)
        		result = "Vip: yes    Downloads Count: " + downloadsCount + "   Remaining Downloads: " + remainingDownloads;
        	else
        		result = "Vip: not    Downloads Count: " + downloadsCount + "   Remaining Downloads: " + remainingDownloads;

		}catch(Exception e){}
    	return result;
    }//end of subtitleUserInformation()

    /*
     * function          : subtitleSearch
     * parameter         : search conditions, empty ones are skipped
     * return            : String
     * function sumarize : REST API subtitle search
     */
    public String subtitleSearch( 	String query,
    								String imdb_id,
									String tmdb_id,
									String id,
									String season_number,
									String episode_number,
									String languages,
									String type,
									String year,
									String order_by,
									String orderDirection
								){
    	// The parameters shadow the fields of the same names, so only the values passed in are
    	// used.
    	String result = "";
    	String fullUrl = "https://api.opensubtitles.com/api/v1/subtitles";
    	// Each non-empty condition is appended as name=value& in a fixed order, with values used
    	// as given.
    	String condition = "?";

    	try{
    		if(!TextUtils.isEmpty(query))
        		condition+= "query="+query + "&";
    		if(!TextUtils.isEmpty(imdb_id))
    			condition+= "imdb_id="+imdb_id + "&";
    		if(!TextUtils.isEmpty(tmdb_id))
    			condition+= "tmdb_id="+tmdb_id + "&";
    		if(!TextUtils.isEmpty(id))
    			condition+= "id="+id + "&";
    		if(!TextUtils.isEmpty(season_number))
    			condition+= "season_number="+season_number + "&";
    		if(!TextUtils.isEmpty(episode_number))
    			condition+= "episode_number="+episode_number + "&";
    		if(!TextUtils.isEmpty(languages))
    			condition+= "languages="+languages + "&";
    		if(!TextUtils.isEmpty(type))
    			condition+= "type="+type + "&";
    		if(!TextUtils.isEmpty(year))
    			condition+= "year="+year + "&";
    		if(!TextUtils.isEmpty(order_by))
    			condition+= "order_by="+order_by + "&";
    		if(!TextUtils.isEmpty(orderDirection))
    			condition+= "order_direction="+orderDirection + "&";
    		// Example: query "matrix" and languages "en" with everything else empty give
    		// "?query=matrix&languages=en" once the trailing ampersand is trimmed; with every
    		// condition empty, the URL ends in a bare "?".
    		if(condition.endsWith("&")) condition = condition.substring(0, condition.length() - 1);

    		fullUrl += condition;
    		// Search sends only the Api-Key header, so it works without a login.
    		result = netSubtitleFunction("GET", fullUrl, apiKey, true, false, "");

    	}catch(Exception e){}
    	return result;
    }//end of subtitleSearch()
    
   /*
    * function          : subtitleSearchCreateList
    * parameter         : String Data
    * return            : List<subtitlesGroup>
    * function sumarize : Create subtitle list from subtitleSearch REST API Data
    */
    public List<subtitlesGroup> subtitleSearchCreateList(String data_in){
		// Groups are added in response order. A missing field or a parse error stops the loop and
		// returns the groups built so far, and null or empty input gives an empty list.
		List<subtitlesGroup>  allGroup = new ArrayList<>();

		try{
        if (!data_in.isEmpty()){
            JSONArray data = new JSONObject(data_in).getJSONArray("data");
			for (int position = 0; position < data.length(); position++) {
				ArrayList<subtitlesItem>	allItem = new ArrayList<>();
				// attributes is read as a string and parsed again; language, upload_date, release,
				// fps and files must all be present, or that hit and every later one are dropped.
				String attributes = data.getJSONObject(position).getString("attributes");
                JSONObject	attributesObj = new JSONObject(attributes);
				String languageCode = attributesObj.getString("language");
				String upload_date = attributesObj.getString("upload_date");
				String release = attributesObj.getString("release");
				String fps		= attributesObj.getString("fps");
				JSONArray  files = attributesObj.getJSONArray("files");
				for (int pos = 0; pos < files.length(); pos++) {
					JSONObject filesJSONObject = files.getJSONObject(pos);
					String file_id		= filesJSONObject.getString("file_id");
					String cd_number	= filesJSONObject.getString("cd_number");
					String file_name	= filesJSONObject.getString("file_name");
					subtitlesItem oneItem = new subtitlesItem(file_id,cd_number,file_name,"");
					allItem.add(oneItem);
				}
				// Names come from languageArr, and an unknown code is shown as the code itself.
				String languageNames = languageCodeToName(languageCode);
				subtitlesGroup oneGroup = new subtitlesGroup(languageNames,languageCode,upload_date,release,fps);
				oneGroup.items.addAll(allItem);
				// position always equals the current list size here, so this call appends.
				allGroup.add(position, oneGroup);
            }
        }      
		}catch(Exception e){}
    	return allGroup;
    	
    }//end of subtitleSearchCreateList
    
    /*
     * function          : subtitleLinkCreate
     * parameter         : String file_id
     * 					 : String file_name
     * 					 : String sub_format
     *                   : String in_fps
     *                   : String out_fps
     *                   : String timeshift
     *                   : String force_download
     * return            :String
     * function sumarize : Create subtitle links by file_id
     */
    public String subtitleLinkCreate(String file_id, String file_name, String sub_format,String in_fps,String out_fps,String timeshift,String force_download) {
            // Returns the temporary download link, or an empty string when the request or parsing
            // fails; it needs a prior login, because the request carries the bearer token.
            String link = "";
            String fullUrl = "https://api.opensubtitles.com/api/v1/download";

            try{
                JSONObject body = new JSONObject();
                // Only non-empty arguments go into the JSON body, and any non-empty force_download
                // sends true whatever its text.
                if (!TextUtils.isEmpty(file_id))
                    body.put("file_id", file_id);
                if (!TextUtils.isEmpty(sub_format))
                    body.put("sub_format", sub_format);
                if (!TextUtils.isEmpty(file_name))
                    body.put("file_name", file_name);
                if (!TextUtils.isEmpty(force_download))
                    body.put("force_download", true);

                String result = netSubtitleFunction("POST", fullUrl, apiKey, true, true, body.toString());

                if (!result.isEmpty()) {
                    JSONObject jsonObject = new JSONObject(result);
                    // link is assigned before the other members are read, so if one of those reads
                    // throws, the link is still returned.
                    link = jsonObject.getString("link");
                    jsonObject.getString("file_name");
                    jsonObject.getString("requests");
                    jsonObject.getString("remaining");
                    jsonObject.getString("message");
                    jsonObject.getString("reset_time");
                    jsonObject.getString("reset_time_utc");
                }
            }catch (Exception e) {}

            return link;
    }//end of subtitleLinkCreate
    
    /*
     * function          : subtitleDownload
     * parameter         : String link
     *                   : String fileName
     * return            : String
     * function sumarize : download subtitles according to the link
     */
    public String subtitleDownload(String link,String fileName) 
    {
			String result = "";

            try
            {
                // The link is fetched with the same Api-Key and bearer headers as the API calls.
                // Because the body is rebuilt line by line, CRLF endings become \n and a final
                // newline is added, and this text is returned whether or not it is saved.
                result = netSubtitleFunction("GET", link, apiKey, true, true, "");
                // The body is written only when the download gave one and fileName has no directory
                // part; otherwise it is returned without being saved, and a file saved before stays.
                if (!result.isEmpty() && isPlainFileName(fileName))
                    saveAsFiler(result, subtitlesDefaultSavePath+fileName);
            }
            catch (Exception e) 
            {}

            return result;
    }//end of subtitleDownload

	/**
	 * Accepts only a bare file name, because File.getName returns the last path segment:
	 * "movie.srt" passes, while "sub/movie.srt" yields "movie.srt" and fails. Null, "." and ".."
	 * are refused outright.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && !name.equals(".") && !name.equals("..")
				&& new File(name).getName().equals(name);
	}
	/*
	 * function          : saveAsFiler
	 * parameter         : String content
	 * 					 : String filePath
	 * return            : NULL
	 * function sumarize : save content to file
	 */
	private  void saveAsFiler(String content,String filePath) {
		// FileWriter replaces any existing file at filePath and encodes with the platform default
		// charset; I/O errors are printed, not passed to the caller.
		FileWriter fwriter = null;
		try {
				fwriter = new FileWriter(filePath);
				fwriter.write(content);
			} catch (IOException ex) 
			{
				ex.printStackTrace();
			} finally 
			{
				// Flush and close run in finally, so the writer is closed after a failed write as
				// well.
				try {
					if (fwriter != null) {
						fwriter.flush();
						fwriter.close();
					}
				} catch (IOException ex) 
				{
					ex.printStackTrace();
				}
			}
	}//end of saveAsFiler()
	
	/*
	 * function          : languageCodeToName
     * parameter         : String languageCode
	 * return            : String
	 * function sumarize : Look up the subtitle language name based on the language code
	 */
   public String languageCodeToName(String languageCode){
    	
    	// Matching ignores case, so "DE" gives "Deutsch", and the first matching row wins. A code
    	// not in languageArr comes back unchanged, and a null code throws inside the try and is
    	// returned as null.
    	try{
    		int sizeLanguage = languageArr.length;
    		for (int j = 0; j < sizeLanguage; j++){
    			if(languageCode.equalsIgnoreCase(languageArr[j][0]))
    				return languageArr[j][1];
    		}
    	}catch(Exception e){}
    	
    	return languageCode;
    }//end of languageCodeToName()
   
   
}//end of subtitles
