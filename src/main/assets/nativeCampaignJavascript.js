// Chooses the campaign video for a location: the configured videos take turns, one per report.
function getVideoId(data) {
    var content = data.content || [];
    if (content.length === 0) {
        return {};
    }
    var reports = 0;
    var locations = data.locations || [];
    for (var i = 0; i < locations.length; i++) {
        if (locations[i].name === data.locationName) {
            reports = locations[i].reports || 0;
        }
    }
    return {show: true, videoId: content[reports % content.length].id};
}
