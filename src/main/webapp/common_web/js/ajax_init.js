/* AJAX set-up of the mail pages: their calls go through prototype.js and AJAXInteraction (js/popup.js). */

/** new AJAXJsonInteraction(url, callback).doGet(): callback(the answer's JSON) once it is in (emailReport.jsp's attachment) */
function AJAXJsonInteraction(url, callback) {
	this.doGet = function() {
		new AJAXInteraction(url, function(answer) {
			callback(JSON.parse(answer.txt));
		}).doGet();
	};
}
