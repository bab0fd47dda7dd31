<!-- Stands in for the reporting platform's licence page: written when the licence check refuses. -->
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Licence</title></head>
<body>
<div class="lic-message">The licence is not valid for this module.</div>
</body>
</html>
